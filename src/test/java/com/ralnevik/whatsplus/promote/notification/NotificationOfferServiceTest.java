/*
 * Checks the promo notifications that the daily alarm posts. Each firing posts the next unshown
 * entry of the feed's Notification list under id 1000, with title, text and a tap that opens
 * PromoteActivity on the entry's URL. Once every entry has been shown, or when the feed has no
 * Notification list, nothing is posted. Setup serves the full feed and boots, so the alarm exists.
 */
package com.ralnevik.whatsplus.promote.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralnevik.whatsplus.Phone;
import com.ralnevik.whatsplus.util.Constant;

import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationOfferServiceTest {
    @Rule
    public Phone phone = new Phone();

    private final NotificationManager notifications = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void serveTheFeedAndBoot() throws Exception {
        phone.promoFeed();
        phone.serve();
        Phone.boot();
    }

    /**
     * Fires the promo alarm, runs the services it starts and reads notification 1000; the expected
     * text is the title plus " text" because the feed's description2 is written that way.
     */
    private void assertPromo(String title, String url) throws Exception {
        Phone.fire(NotificationOfferReceiver.class);
        Notification posted = shadowOf(notifications).getNotification(1000);
        assertEquals(title, posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(title + " text", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(PromoteActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(url, tap.getStringExtra(PromoteActivity.PROMOTE_URL));
    }

    @Test
    public void eachAlarmPostsTheNextEntryWithItsOwnPage() throws Exception {
        assertPromo("Note one", "http://promo.example/one");
        // The second firing must move on to the second entry, so the shown state has to persist
        // between firings.
        assertPromo("Note two", "http://promo.example/two");
    }

    @Test
    public void nothingIsPostedOnceEveryEntryWasShown() throws Exception {
        Phone.fire(NotificationOfferReceiver.class);
        Phone.fire(NotificationOfferReceiver.class);
        // Clears both earlier notifications, so a null after the third firing means nothing new
        // was posted.
        notifications.cancelAll();
        Phone.fire(NotificationOfferReceiver.class);

        assertNull(shadowOf(notifications).getNotification(1000));
    }

    @Test
    public void aFeedWithoutNotificationsPostsNothing() throws Exception {
        // Replaces the feed after boot with one that holds only an empty Banner list.
        phone.page(new URL(Constant.PROMOTE_URL).getPath(), "{\"Banner\": []}");
        Phone.fire(NotificationOfferReceiver.class);

        assertNull(shadowOf(notifications).getNotification(1000));
    }
}
