/*
 * Reads and writes string values in the app's default SharedPreferences.
 */
package com.ralnevik.whatsplus.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class Utils {

    /**
     * Returns an empty string, not null, for a key that was never set.
     */
    public static String getPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void putPref(String key, String value, Context context) {
        // Uses commit, which writes synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
