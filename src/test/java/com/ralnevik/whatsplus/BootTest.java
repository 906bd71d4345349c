/*
 * Checks the alarms that boot sets up: a repeating version check to UpdateReceiver at the interval
 * stored in preferences, no such alarm when updates are turned off, and a daily promo alarm to
 * NotificationOfferReceiver. Both alarms must be wall-clock RTC alarms that first go off at the
 * next 21:00 local time.
 */
package com.ralnevik.whatsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.preference.PreferenceManager;

import com.ralnevik.whatsplus.promote.notification.NotificationBootReceiver;
import com.ralnevik.whatsplus.promote.notification.NotificationOfferReceiver;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    /**
     * Passes only for a time at exactly 21:00 that is later than now and at most one day ahead, so
     * it is the next such time; run at 22:00, only 21:00 the following day, 23 hours ahead,
     * passes.
     */
    private static void assertNextNinePm(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        assertEquals(21, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, calendar.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        assertTrue(time > now && time <= now + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void bootSetsTheRepeatingVersionCheckAtNineWithTheChosenInterval() {
        // The interval preference is a string of milliseconds; 3600000 is one hour, and the alarm
        // must repeat at exactly that interval.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("updates_interval", "3600000").commit();
        Phone.boot();

        ScheduledAlarm alarm = Phone.alarmTo(UpdateReceiver.class);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(3600000L, alarm.interval);
        assertNextNinePm(alarm.triggerAtTime);
    }

    @Test
    public void bootSetsNoVersionCheckWhenUpdatesAreOff() {
        // With perform_updates false, boot must schedule no alarm to UpdateReceiver at all.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("perform_updates", false).commit();
        Phone.boot();

        assertNull(Phone.alarmTo(UpdateReceiver.class));
    }

    @Test
    public void bootSetsTheDailyPromoAlarmAtNine() {
        Phone.boot();

        ScheduledAlarm alarm = Phone.alarmTo(NotificationOfferReceiver.class);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The promo alarm's pending intent must carry the boot receiver's REQUEST_CODE.
        assertEquals(NotificationBootReceiver.REQUEST_CODE, shadowOf(alarm.operation).getRequestCode());
        assertNextNinePm(alarm.triggerAtTime);
    }
}
