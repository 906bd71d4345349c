/*
 * Shows the installed, store and remote version lines and a promo banner on the main screen. On
 * creation it listens on the local broadcast bus for the version-checked action, starts
 * UpdateService, and shows each WhatsVersion that this broadcast carries; the receiver is removed
 * again in onDestroy. The banner's text and link come from an OfferDownload built on the promote
 * feed URL, and a tap opens the banner's page and marks that banner clicked.
 */
package com.ralnevik.whatsplus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnevik.whatsplus.promote.OfferDownload;
import com.ralnevik.whatsplus.util.Constant;
import com.ralnevik.whatsplus.util.Utils;

public class MainActivity extends Activity {
    /**
     * Action of the local broadcast that carries a checked WhatsVersion; both this screen and the
     * test helper Phone register for it.
     */
    public static final String ACTION = "com.ralnevik.whatsplus.VERSION_CHECKED";
    /**
     * Extra key under which that broadcast holds the serializable WhatsVersion.
     */
    public static final String PLAY_STORE_VERSION_RETURN = "play_store_version_return";
    public static final String NOTIFY_FROM_BACKGROUND_SERVICE = "notify_from_background_service";
    /**
     * Default-preference key under which showVersion records the trimmed remote version it last
     * showed.
     */
    public static final String LAST_VIEW_VERSION = "last_view_version";

    private OfferDownload offerDownload;

    /**
     * Delivered on the main thread by the local broadcast manager, so it can update views
     * directly.
     */
    private final BroadcastReceiver versionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showVersion((WhatsVersion) intent.getSerializableExtra(PLAY_STORE_VERSION_RETURN));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before the service is started, so a result broadcast sent soon after the
        // start still finds a receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(versionReceiver, new IntentFilter(ACTION));
        startService(new Intent(this, UpdateService.class));

        offerDownload = new OfferDownload(this, Constant.PROMOTE_URL);
        Button bannerButton = findViewById(R.id.banner);
        // The button first gets the current banner's text directly; setBannerText then hands the
        // button to OfferDownload so it can set the text as well.
        bannerButton.setText(offerDownload.getCurrentBanner().getBannerText());
        offerDownload.setBannerText(bannerButton);
        bannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the current banner's URL through a view intent and then marks that banner
                // clicked; MainActivityTest shows that the next start then displays the following
                // banner.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offerDownload.getCurrentBanner().getBannerUrl())));
                offerDownload.setCurrentBannerClicked();
            }
        });
    }

    private void showVersion(WhatsVersion version) {
        setLine(R.id.installed, getString(R.string.installed, version.getStrInstaledVerion(), version.getStrInstaledVerionDate()));
        setLine(R.id.store, getString(R.string.store, version.getStrPlayStoreVersion(), version.getStrPlayStoreVerionDate()));
        setLine(R.id.remote, getString(R.string.remote, version.getStrRemoteVersion(), version.getStrRemoteVersionDate()));
        setLine(R.id.lastcheck, version.getLastCheckDate());
        // Trims the remote version and saves it under LAST_VIEW_VERSION with a synchronous commit;
        // getStrRemoteVersion must not return null here.
        Utils.putPref(LAST_VIEW_VERSION, version.getStrRemoteVersion().trim(), this);
    }

    /**
     * The cast fails if the view with this id is not a TextView.
     */
    private void setLine(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate, so the broadcast manager keeps no reference to a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(versionReceiver);
        super.onDestroy();
    }
}
