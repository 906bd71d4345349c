/*
 * Holds one promoted banner's name, text and link, and records whether it was clicked in a
 * SharedPreferences file named after the banner.
 */
package com.ralnevik.whatsplus.promote;

import android.content.Context;
import android.content.SharedPreferences;

public class Banner {
    String name;
    String bannerText;
    String bannerUrl;

    Context mContext;

    public Banner(Context context, String pName, String pText, String pUrl) {
        mContext = context;
        name = pName;
        bannerText = pText;
        bannerUrl = pUrl;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBannerText() {
        return bannerText;
    }

    public void setBannerText(String bannerText) {
        this.bannerText = bannerText;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /**
     * File and key are both the name, so Offer or NotificationOffer objects sharing this name
     * share the same flag; an unset flag reads false.
     */
    public boolean isClicked() {
        SharedPreferences prefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        return prefs.getBoolean(name, false);
    }

    public void setBannerClicked() {
        SharedPreferences prefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread.
        prefs.edit().putBoolean(name, true).commit();
    }
}
