/*
 * Schedules a daily alarm for 21:00 local time that broadcasts to NotificationOfferReceiver,
 * working out the first trigger from the current clock each time a broadcast arrives. onReceive
 * saves its context in a field, and notifyNow reads that field to post a notification that opens
 * MainActivity, so notifyNow depends on onReceive having run first.
 */
package com.ralnevik.whatsplus.promote.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralnevik.whatsplus.MainActivity;
import com.ralnevik.whatsplus.R;
import com.ralnevik.whatsplus.util.Log;

import java.util.Calendar;

public class NotificationBootReceiver extends BroadcastReceiver{
	/**
	 * Set on each onReceive call and read by notifyNow.
	 */
	Context context;
	/**
	 * The same request code and target are used for both cancel and setRepeating, so the
	 * PendingIntent matches and any earlier schedule is replaced.
	 */
	public static final int REQUEST_CODE = 1001;
	   @Override
	   public void onReceive(Context context, Intent intent) {
	      Log.d("boot completed notification receiverd");
	      this.context = context;
	      Calendar calendar = Calendar.getInstance();
	      
	      
	      // if it's after or equal 21:00, schedule for tomorrow
	      if (calendar.get(Calendar.HOUR_OF_DAY) >= 21) {    
	          // At 22:15 on the 10th this moves to the 11th; Calendar is lenient by default, so
	          // day 31 plus 1 rolls into the next month.
	          calendar.set(Calendar.DAY_OF_MONTH,
	                       calendar.get(Calendar.DAY_OF_MONTH) + 1);
	      }
	      // Before 21:00 the date is kept, so 14:30 becomes 21:00 today; at 21:05 the date has
	      // already moved to tomorrow.
	      calendar.set(Calendar.HOUR_OF_DAY, 21);
	      calendar.set(Calendar.MINUTE, 0);
	      calendar.set(Calendar.SECOND, 0);

	      Intent myIntent = new Intent(context, NotificationOfferReceiver.class);
	      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
	              myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	      // Removes any alarm already set for this PendingIntent before the new one is set.
	      alarmManager.cancel(pendingIntent);
	      
	      // RTC fires on wall-clock time without waking the device, so a sleeping device gets it
	      // when it next wakes; it then repeats every 24 hours.
	      alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
   		        AlarmManager.INTERVAL_DAY, pendingIntent);
	   }
	   
	  private void notifyNow() {
		    
			Intent intent = new Intent(context, MainActivity.class);
			// Marks the launch with the MainActivity.NOTIFY_FROM_BACKGROUND_SERVICE extra set to
			// true, for the activity to read.
			intent.putExtra(MainActivity.NOTIFY_FROM_BACKGROUND_SERVICE, true);
			// Creates a PendingIntent from the Intent
			PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, Intent.FILL_IN_DATA);

			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(context)
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setContentTitle("New WhatsApp version avaiable!")
			        .setContentText("Versionasdfsdf  found!")
			.setContentIntent(pIntent);
			NotificationManager notificationManager = 
			  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Builds the notification and issues it.
			Notification notf = mBuilder.build();
			// Auto-cancel removes the notification when it is tapped; the fixed id 0 makes a new
			// post replace an earlier one with the same id.
			notf.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(0, notf);
	   }
	   
}
