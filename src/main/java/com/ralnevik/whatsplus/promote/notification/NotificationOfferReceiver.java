/*
 * Receives the daily alarm broadcast and does nothing but start NotificationOfferService, which
 * fetches and shows the offer.
 */
package com.ralnevik.whatsplus.promote.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevik.whatsplus.util.Log;

public class NotificationOfferReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
	  Log.d("Notification offer Broast cast received");
	  Intent myIntent = new Intent(context, NotificationOfferService.class);
	  context.startService(myIntent);
  }

}
