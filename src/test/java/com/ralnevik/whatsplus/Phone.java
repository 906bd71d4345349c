package com.ralnevik.whatsplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevik.whatsplus.util.Constant;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import site.SiteServer;

/** The phone's part: the web stand-in on a folder of pages, and running what the app starts. */
public class Phone extends ExternalResource {
    /** Last-Modified of the remote file that {@link #versionPages} writes. */
    public static final Instant REMOTE_FILE_TIME = Instant.parse("2026-03-15T12:00:00Z");
    private static final String PROMO_FEED = "{\"Promote\": [" + entry("offer_one", "Offer one", "one")
            + ", " + entry("offer_two", "Offer two", "two") + "], \"Banner\": [" + entry("banner_one", "Banner one", "one")
            + ", " + entry("banner_two", "Banner two", "two") + "], \"Notification\": [" + entry("note_one", "Note one", "one")
            + ", " + entry("note_two", "Note two", "two") + "], \"ShowAds\": [{\"show\": \"yes\"}]}";

    /**
     * Each test gets its own page folder, made in before and deleted in after.
     */
    private final TemporaryFolder folder = new TemporaryFolder();
    private SiteServer server;

    private static String entry(String name, String description, String path) {
        return "{\"name\": \"" + name + "\", \"description\": \"" + description + "\", \"description2\": \"" + description
                + " text\", \"URL\": \"http://promo.example/" + path + "\"}";
    }

    @Override
    protected void before() throws IOException {
        folder.create();
    }

    @Override
    protected void after() {
        // server stays null in tests that never call serve.
        if (server != null) {
            server.stop();
        }
        folder.delete();
    }

    public Path page(String path, String content) throws IOException {
        // path must start with a slash, which is dropped so the file lands under the folder:
        // /download.php becomes folder/download.php.
        Path file = folder.getRoot().toPath().resolve(path.substring(1));
        Files.createDirectories(file.getParent());
        // Returns the file, so callers can set its modification time.
        return Files.writeString(file, content);
    }

    /** The store page, and the download page whose link names the remote file. */
    public void versionPages(String storeVersion, String storeDate, String remoteFile) throws IOException {
        page("/store/apps/details", "<div itemprop=softwareVersion>" + storeVersion + "</div><div itemprop=datePublished>"
                + storeDate + "</div>");
        page("/download.php", "<a class=button href=http://downloads.example/files/" + remoteFile + ">get</a>");
        // This time becomes the file's Last-Modified, read as the remote version's date.
        Files.setLastModifiedTime(page("/files/" + remoteFile, "file"), FileTime.from(REMOTE_FILE_TIME));
    }

    /** The promo feed: two entries each of offers, banners and notifications, and ads on. */
    public void promoFeed() throws IOException {
        page(new URL(Constant.PROMOTE_URL).getPath(), PROMO_FEED);
    }

    public void serve() throws IOException {
        serve(folder.getRoot().toPath());
    }

    /** Points every http read of the app at the stand-in, the store page included. */
    public void serve(Path root) throws IOException {
        server = new SiteServer(root);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Both services must keep a static String PLAYSTORE_URL; its https is turned into http so
        // the proxy carries it.
        for (Class<?> service : new Class<?>[] {UpdateService.class, BackgroundUpdateService.class}) {
            String store = ReflectionHelpers.getStaticField(service, "PLAYSTORE_URL");
            ReflectionHelpers.setStaticField(service, "PLAYSTORE_URL", store.replace("https:", "http:"));
        }
    }

    /** Collects each WhatsVersion that the app's local broadcast carries. */
    public static List<WhatsVersion> listenForVersions() {
        // The list fills only as the main looper delivers the broadcasts, so read it after idling.
        final List<WhatsVersion> versions = new ArrayList<WhatsVersion>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                versions.add((WhatsVersion) intent.getSerializableExtra(MainActivity.PLAY_STORE_VERSION_RETURN));
            }
        }, new IntentFilter(MainActivity.ACTION));
        return versions;
    }

    /** The phone starts: the manifest's boot receivers get BOOT_COMPLETED. */
    public static void boot() {
        // Idling delivers the broadcast now, before boot returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm whose broadcast goes to the given receiver, or null. */
    public static ScheduledAlarm alarmTo(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Matches by the target class of the alarm's PendingIntent; the first match wins.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm to the given receiver goes off, and the services it starts run. */
    public static void fire(Class<?> receiver) throws Exception {
        // With no alarm to that receiver this throws NullPointerException.
        alarmTo(receiver).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    /** Runs each service that the app asked to start, as the phone would, and lets their work finish. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        // Loops until the queue is empty, so services started by other services run too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // No flags and start id 1, as for a first start.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
        settle();
    }

    /** Waits for the background tasks started so far, then delivers what they posted to the main thread. */
    public static void settle() throws InterruptedException {
        // The serial executor runs tasks one by one in order, so this marker runs only after every
        // task queued before it. After 60 seconds it goes on regardless.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(60, TimeUnit.SECONDS);
        // Then what those tasks posted to the main thread, such as onPostExecute, runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
