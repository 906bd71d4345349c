/*
 * Custom Application that opens one ComplexPreferences on the "whatsplus_objects" file at start-up
 * and hands it out; the getter returns null before onCreate runs.
 */
package com.ralnevik.whatsplus;

import android.app.Application;

public class ObjectPreference extends Application {
    private ComplexPreferences complexPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        complexPreferences = new ComplexPreferences(this, "whatsplus_objects");
    }

    public ComplexPreferences getComplexPreference() {
        return complexPreferences;
    }
}
