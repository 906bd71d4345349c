// Stand-in for the Google Analytics v2 entry point, which no registry here serves.
// It hands out Trackers that send nothing: no analytics data leaves the app.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker();
    }
}
