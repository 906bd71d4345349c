// Stand-in for the Google Analytics v2 Tracker: it takes events and sends nothing anywhere.
package com.google.analytics.tracking.android;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
