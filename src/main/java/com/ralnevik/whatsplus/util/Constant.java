/*
 * App-wide constants: the DEBUG switch and tag that Log reads, the offer feed address used by
 * NotificationOfferService, a download address, a target package name and ad-network identifiers.
 */
package com.ralnevik.whatsplus.util;

public class Constant {
	
	public static final boolean DEBUG = false; 
	public static final String SHORTCUT_NAME = "WhatsApp To Date";
	public static final String DEBUG_TAG = "WhatsappPlus2Date";
	public static final String REMOTE_DOWNLOAD_URL = "http://www.whatsapp-plus.net/files/apks/WhatsAppPLUSv5.60D-211238.apk";

	public static final String PROMOTE_URL = "http://promo.example/promote/whatsappplus.htm";	
		
	public static final String PACKAGE_NAME	= "com.whatsapp";
	
		
	//AD units
	public static final String AdmobId	= "ADMOB_AD_UNIT_ID";
	
	public static final String StartAppDevId = "STARTAPP_DEV_ID";
	public static final String StartAppAppId = "STARTAPP_APP_ID";
	
	
}
