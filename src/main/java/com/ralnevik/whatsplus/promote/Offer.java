/*
 * Holds one promoted offer's name, two description texts and link, with a clicked flag kept in a
 * SharedPreferences file whose file name and key are the offer's name. OfferDownload builds these
 * from the Promote array and keeps the first one not yet clicked as its current offer.
 */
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

    public void setOfferDes1(String offerDes1) {
        this.offerDes1 = offerDes1;
    }

    public String getOfferDes2() {
        return offerDes2;
    }

    public void setOfferDes2(String offerDes2) {
        this.offerDes2 = offerDes2;
    }

    public String getOfferUrl() {
        return offerUrl;
    }

    public void setOfferUrl(String offerUrl) {
        this.offerUrl = offerUrl;
    }

    public boolean isClicked() {
        SharedPreferences prefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        return prefs.getBoolean(name, false);
    }

    /**
     * Marks this offer clicked by name with a synchronous commit, so later downloads skip it when
     * choosing the current offer.
     */
    public void setBannerClicked() {
        SharedPreferences prefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(name, true).commit();
    }
}
