/*
 * Checks PromoteActivity's timing: started with a URL extra, it opens nothing at once, opens the
 * URL through a view intent after one second, and is finishing within a further 200 milliseconds.
 */
package com.ralnevik.whatsplus.promote.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoteActivityTest {

    @Test
    public void opensThePromoPageAfterASecondThenFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoteActivity.class)
                .putExtra(PromoteActivity.PROMOTE_URL, "http://promo.example/one");
        PromoteActivity activity = Robolectric.buildActivity(PromoteActivity.class, intent).setup().get();
        // Nothing is started during setup, because opening the page is delayed work on the main
        // looper.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Advances the main looper's clock by one second, running everything posted for that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://promo.example/one", opened.getDataString());
        // Opening the page alone does not finish the activity.
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }
}
