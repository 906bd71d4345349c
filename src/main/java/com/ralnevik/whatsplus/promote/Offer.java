package com.ralnevik.whatsplus.promote;

import android.content.Context;
import android.content.SharedPreferences;

public class Offer {
    String name;
    String offerDes1;
    String offerDes2;
    String offerUrl;

    Context mContext;

    public Offer(Context context, String pName, String pDes1, String des2, String pUrl) {
        mContext = context;
        name = pName;
        offerDes1 = pDes1;
        offerDes2 = des2;
        offerUrl = pUrl;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOfferDes1() {
        return offerDes1;
    }

    public void setSetOfferDes1(String bannerText) {
        this.offerDes1 = bannerText;
    }

    public String getOfferDes2() {
        return offerDes2;
    }

    public void setSetOfferDes2(String bannerText) {
        this.offerDes2 = bannerText;
    }

    public String getOfferUrl() {
        return offerUrl;
    }

    public void setOfferUrl(String bannerUrl) {
        this.offerUrl = bannerUrl;
    }

    public boolean isClicked() {
        SharedPreferences prefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        return prefs.getBoolean(name, false);
    }

    public void setBannerClicked() {
        SharedPreferences prefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(name, true).commit();
    }
}
