/*
 * Checks the main screen end to end against served pages: the version lines, the remembered remote
 * version and the first banner. It also checks that tapping the banner opens its page and that the
 * next start shows the next banner.
 */
package com.ralnevik.whatsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralnevik.whatsplus.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Phone phone = new Phone();

    /**
     * Builds and starts MainActivity, then runs the UpdateService it started and waits for the
     * background work, so the version broadcast has arrived before any assertion.
     */
    private static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.runStartedServices();
        return activity;
    }

    /**
     * Reads the text of the TextView with the given id as a plain string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServedVersionsRecordsTheRemoteOneAndShowsTheFirstBanner() throws Exception {
        phone.versionPages("3.2.1", "May 1, 2026", "AppPLUSv7.5.apk");
        phone.promoFeed();
        phone.serve();
        MainActivity activity = launch();

        assertEquals("Store: 3.2.1 May 1, 2026", text(activity, R.id.store));
        // The remote date comes from the Last-Modified time that the served file carries.
        assertEquals("Remote: 7.5.apk 03/15/2026", text(activity, R.id.remote));
        assertTrue(text(activity, R.id.lastcheck).startsWith("Last check: "));
        assertEquals("7.5.apk", Utils.getPref(MainActivity.LAST_VIEW_VERSION, activity));
        // With the feed served, the banner shows the feed's first banner rather than any default.
        assertEquals("Banner one", text(activity, R.id.banner));
    }

    @Test
    public void tappingTheBannerOpensItsPageAndTheNextStartShowsTheNextBanner() throws Exception {
        phone.promoFeed();
        phone.serve();
        MainActivity activity = launch();
        // The click reaches the listener set in onCreate, which starts a view intent and marks the
        // banner clicked.
        activity.findViewById(R.id.banner).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://promo.example/one", opened.getDataString());
        // A second launch picks up the clicked state left by the first, so it shows the second
        // banner.
        assertEquals("Banner two", text(launch(), R.id.banner));
    }
}
