/*
 * Wraps android.util.Log so each message goes out under Constant.DEBUG_TAG with a "----- " prefix,
 * and only while Constant.DEBUG is true; with DEBUG false, every method does nothing.
 */
package com.ralnevik.whatsplus.util;

public class Log {

	private static String PREFIX = "----- ";

	public static void d(String msg) {
		if (Constant.DEBUG) {
			android.util.Log.d(Constant.DEBUG_TAG, PREFIX + msg);
		}
	}

	public static void d(String msg, Throwable tr) {
		if (Constant.DEBUG) {
			android.util.Log.d(Constant.DEBUG_TAG, PREFIX + msg, tr);
		}
	}
	
	public static void i(String msg) {
		if (Constant.DEBUG) {
			android.util.Log.i(Constant.DEBUG_TAG, PREFIX + msg);
		}
	}

	public static void e(String msg) {
		if (Constant.DEBUG) {
			android.util.Log.e(Constant.DEBUG_TAG, PREFIX + msg);

		}
	}

	public static void e(String msg, Throwable tr) {
		if (Constant.DEBUG) {
			android.util.Log.e(Constant.DEBUG_TAG, PREFIX + msg, tr);
		}
	}
	
	
	/**
	 * Logs each element as its own debug line; a null array throws only when DEBUG is true, since
	 * that check comes first.
	 */
	public static void dump(String[] lines) {
		if (Constant.DEBUG) {
			for (String l : lines) {
				Log.d(l);
			}
		}
	}

}
