/*
 * Serializable holder for the installed, store and remote version strings and dates, the
 * last-check text and a skip flag; UpdateService fills it, stores it in ComplexPreferences and
 * sends it as an Intent extra. Fetched fields that are never set keep the ERROR_RETRIEVE
 * placeholder.
 */
package com.ralnevik.whatsplus;

import android.content.Context;

import java.io.Serializable;

public class WhatsVersion implements Serializable {
    private String strInstaledVerion = " ";
    private String strInstaledVerionDate = " ";
    /**
     * Fetched fields start as ERROR_RETRIEVE; statics are set when the class loads, before any
     * instance field initializer reads them.
     */
    private String strPlayStoreVersion = ERROR_RETRIEVE;
    private String strRemoteVersion = ERROR_RETRIEVE;
    private String strPlayStoreVerionDate = ERROR_RETRIEVE;
    private String strRemoteVersionDate = ERROR_RETRIEVE;
    private String lastCheckDate = "Pull to refresh";
    /**
     * The only value UpdateService carries across checks from the stored copy.
     */
    private boolean skipThisVersion = false;

    public static String ERROR_RETRIEVE = " ";
    public static String NOT_INSTALEED = "Not installed";

    /**
     * The context is used only to read the pull-to-refresh text and is not kept, so serializing
     * the object does not involve it.
     */
    public WhatsVersion(Context context) {
        lastCheckDate = context.getResources().getString(R.string.pulltorefresh);
    }

    public String getStrInstaledVerion() {
        return strInstaledVerion;
    }

    public void setStrInstaledVerion(String strInstaledVerion) {
        this.strInstaledVerion = strInstaledVerion;
    }

    public String getStrPlayStoreVersion() {
        return strPlayStoreVersion;
    }

    public void setStrPlayStoreVersion(String strPlayStoreVersion) {
        this.strPlayStoreVersion = strPlayStoreVersion;
    }

    public String getStrRemoteVersion() {
        return strRemoteVersion;
    }

    public void setStrRemoteVersion(String strRemoteVersion) {
        this.strRemoteVersion = strRemoteVersion;
    }

    public String getStrPlayStoreVerionDate() {
        return strPlayStoreVerionDate;
    }

    public void setStrPlayStoreVerionDate(String strPlayStoreVerionDate) {
        this.strPlayStoreVerionDate = strPlayStoreVerionDate;
    }

    public String getStrRemoteVersionDate() {
        return strRemoteVersionDate;
    }

    public void setStrRemoteVersionDate(String strRemoteVersionDate) {
        this.strRemoteVersionDate = strRemoteVersionDate;
    }

    public String getLastCheckDate() {
        return lastCheckDate;
    }

    public void setLastCheckDate(String lastCheckDate) {
        this.lastCheckDate = lastCheckDate;
    }

    public String getStrInstaledVerionDate() {
        return strInstaledVerionDate;
    }

    public void setStrInstaledVerionDate(String strInstaledVerionDate) {
        this.strInstaledVerionDate = strInstaledVerionDate;
    }

    /**
     * Takes an argument and returns void, so it overloads rather than overrides Object.clone;
     * installed version, installed date and skip flag are left untouched.
     */
    public void clone(WhatsVersion otherWhatsVersion) {
        this.strPlayStoreVersion = otherWhatsVersion.strPlayStoreVersion;
        this.strPlayStoreVerionDate = otherWhatsVersion.strPlayStoreVerionDate;
        this.strRemoteVersion = otherWhatsVersion.strRemoteVersion;
        this.strRemoteVersionDate = otherWhatsVersion.strRemoteVersionDate;
        this.lastCheckDate = otherWhatsVersion.lastCheckDate;
    }

    public boolean isSkipThisVersion() {
        return skipThisVersion;
    }

    public void setSkipThisVersion(boolean skipThisVersion) {
        this.skipThisVersion = skipThisVersion;
    }
}
