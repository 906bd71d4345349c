/*
 * Checks the background version check that the scheduled alarm runs. Setup serves the version
 * pages and opens MainActivity once, so its service records a first remote version. It then runs
 * the started services and boots, so the update alarm exists. Each test rewrites the pages and
 * fires that alarm through scheduledCheck, which requires exactly one version broadcast.
 */
package com.ralnevik.whatsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ralnevik.whatsplus.util.Constant;
import com.ralnevik.whatsplus.util.Utils;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateServiceTest {
    @Rule
    public Phone phone = new Phone();

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void openTheAppThenBoot() throws Exception {
        // The first served remote file; the check that MainActivity triggers records it as the
        // version already seen.
        phone.versionPages("3.2.1", "May 1, 2026", "AppPLUSv7.5.apk");
        phone.serve();
        Robolectric.buildActivity(MainActivity.class).setup();
        Phone.runStartedServices();
        // Boot schedules the update alarm that scheduledCheck later fires.
        Phone.boot();
    }

    /**
     * Rewrites the download page to link to newRemoteFile and starts listening before the alarm
     * fires, so the broadcast is caught; it returns the single WhatsVersion that the background
     * service sent.
     */
    private WhatsVersion scheduledCheck(String newRemoteFile) throws Exception {
        phone.versionPages("3.2.1", "May 1, 2026", newRemoteFile);
        List<WhatsVersion> broadcasts = Phone.listenForVersions();
        Phone.fire(UpdateReceiver.class);
        assertEquals(1, broadcasts.size());
        return broadcasts.get(0);
    }

    @Test
    public void aNewRemoteVersionIsNotifiedAndTheInstalledVersionReported() throws Exception {
        // Registers a fake installed package whose update time equals the served file's time, so
        // the installed date is expected in the same format as the remote date.
        PackageInfo installed = new PackageInfo();
        installed.packageName = Constant.PACKAGE_NAME;
        installed.versionName = "3.1.0";
        installed.lastUpdateTime = Phone.REMOTE_FILE_TIME.toEpochMilli();
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Turns new-version notifications on and picks a tone, which the posted notification must
        // carry as its sound.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("newversion_notify", true).putString("pref_tone", "content://tones/1").commit();
        WhatsVersion version = scheduledCheck("AppPLUSv7.6.apk");

        assertEquals("3.1.0", version.getStrInstaledVerion());
        assertEquals("03/15/2026", version.getStrInstaledVerionDate());
        // The expected remote version is "7.6.apk" for the file "AppPLUSv7.6.apk".
        assertEquals("7.6.apk", version.getStrRemoteVersion());
        // A new remote version sets the skip flag back to the string "false".
        assertEquals("false", Utils.getPref(SkipActivity.SKIP_VERSION, app));
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals(Uri.parse("content://tones/1"), posted.sound);
        // Tapping the notification must open MainActivity with the background-service flag set to
        // true.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(MainActivity.NOTIFY_FROM_BACKGROUND_SERVICE, false));
    }

    @Test
    public void aCheckWithNoVersionStoredYetSavesAndNotifiesIt() throws Exception {
        // Empties the object store, so no earlier version is saved; the check must still report
        // the version and post one notification.
        app.getSharedPreferences("whatsplus_objects", Context.MODE_PRIVATE).edit().clear().commit();

        assertEquals("7.6.apk", scheduledCheck("AppPLUSv7.6.apk").getStrRemoteVersion());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void aPackageThatIsNotInstalledIsReportedSo() throws Exception {
        // No package is installed in this test, so the installed field holds the NOT_INSTALEED
        // marker.
        WhatsVersion version = scheduledCheck("AppPLUSv7.6.apk");

        assertEquals(WhatsVersion.NOT_INSTALEED, version.getStrInstaledVerion());
    }

    @Test
    public void theVersionAlreadyShownIsNotNotifiedWhileSkipped() throws Exception {
        // With skip set and the remote file unchanged from the one already seen, no notification
        // may be posted.
        Utils.putPref(SkipActivity.SKIP_VERSION, "true", app);
        scheduledCheck("AppPLUSv7.5.apk");

        assertEquals(0, shadowOf(notifications).size());
    }
}
