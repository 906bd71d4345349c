/*
 * Checks the foreground version check: UpdateService reads the served store and download pages,
 * broadcasts one WhatsVersion and saves it in the object store under "whatsversion". When the
 * store page lacks the version markup, the broadcast carries the error marker for both versions
 * and the default last-check text.
 */
package com.ralnevik.whatsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    @Rule
    public Phone phone = new Phone();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Listens before serving and starting, so the single broadcast is caught; runStartedServices
     * runs the service and waits for its background task.
     */
    private WhatsVersion check() throws Exception {
        List<WhatsVersion> broadcasts = Phone.listenForVersions();
        phone.serve();
        app.startService(new Intent(app, UpdateService.class));
        Phone.runStartedServices();
        assertEquals(1, broadcasts.size());
        return broadcasts.get(0);
    }

    @Test
    public void broadcastsAndSavesTheParsedVersions() throws Exception {
        phone.versionPages("3.2.1", "May 1, 2026", "AppPLUSv7.5.apk");
        WhatsVersion version = check();

        assertEquals("3.2.1", version.getStrPlayStoreVersion());
        assertEquals("May 1, 2026", version.getStrPlayStoreVerionDate());
        assertEquals("7.5.apk", version.getStrRemoteVersion());
        assertEquals("03/15/2026", version.getStrRemoteVersionDate());
        assertTrue(version.getLastCheckDate().startsWith("Last check: "));
        // Reads the saved copy through the application's ComplexPreferences; the cast requires the
        // app to run as ObjectPreference.
        WhatsVersion saved = ((ObjectPreference) app).getComplexPreference().getObject("whatsversion", WhatsVersion.class);
        assertEquals("7.5.apk", saved.getStrRemoteVersion());
    }

    @Test
    public void aPageWithoutTheVersionBroadcastsTheBlankVersion() throws Exception {
        phone.versionPages("3.2.1", "May 1, 2026", "AppPLUSv7.5.apk");
        // Overwrites only the store page after versionPages, so the version markup is missing
        // while the download page stays valid.
        phone.page("/store/apps/details", "<div>no version here</div>");
        WhatsVersion version = check();

        assertEquals(WhatsVersion.ERROR_RETRIEVE, version.getStrPlayStoreVersion());
        // The remote version is reported as failed as well, even though the download page is
        // intact.
        assertEquals(WhatsVersion.ERROR_RETRIEVE, version.getStrRemoteVersion());
        assertEquals("Pull to refresh", version.getLastCheckDate());
    }
}
