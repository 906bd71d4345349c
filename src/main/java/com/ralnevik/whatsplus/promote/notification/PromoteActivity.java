/*
 * Opened by tapping the offer notification: sends an analytics event, opens the URL passed in the
 * PROMOTE_URL extra with ACTION_VIEW after one second, and closes itself 200 ms after that.
 */
package com.ralnevik.whatsplus.promote.notification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.ralnevik.whatsplus.R;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdView;

public class PromoteActivity extends Activity {
	AdView adView;
	/**
	 * Extra key under which NotificationOfferService passes the offer URL.
	 */
	public static String PROMOTE_URL = "URLTOOPEN";
	public static String DOWNLOAD_VERSION = "downloadVersion";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		
		String promote_url = getIntent().getStringExtra(PROMOTE_URL);
		
		Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(this.getResources().getString(R.string.ga_trackingId));
		tracker.sendEvent("Notification ads",// Category
	              "get",  // Action
	              "get",   // Label
	              1L);           // Value
		
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promote_url));
		
		new Handler().postDelayed(new Runnable(){
			
		 
	        @Override
	 
	        public void run() {
	            
	            // Runs on the main thread 1000 ms after onCreate.
	            startActivity(intent);
	        }
	 
	    }, 1000);
		
		// At 1200 ms this runs after the startActivity call posted for 1000 ms, so the URL is
		// opened before the screen closes.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				finish();
			}		
		}, 1200);
	}
}
