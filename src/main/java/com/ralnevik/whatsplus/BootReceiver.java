/*
 * When the broadcast arrives, it reads the update preferences and schedules a repeating wall-clock
 * alarm that broadcasts to UpdateReceiver, starting at the next 21:00. Any existing alarm for the
 * same PendingIntent is cancelled first, so turning off perform_updates removes the schedule
 * instead of leaving an old one running.
 */
package com.ralnevik.whatsplus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralnevik.whatsplus.util.Log;

import java.util.Calendar;

/**
 * The Class BootReceiver.
 */
public class BootReceiver extends BroadcastReceiver {
					Context context;
	        public void onReceive(Context context, Intent intent) {
	        	this.context=context;
	                Log.d("boot completed receiverd");
	                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	                boolean isAllowCheckService = sharedPref.getBoolean("perform_updates",true);
	                Log.d("isAllowCheckService1 "+isAllowCheckService);
	                Intent myIntent = new Intent(context, UpdateReceiver.class); 
					// Request code 0 and the same target give the same PendingIntent identity
					// every time, which is what lets cancel below find the earlier alarm.
					PendingIntent pendingIntent=PendingIntent.getBroadcast(context,0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					// The interval is stored as a string of milliseconds; the default 86400000 is
					// 24 hours, and a non-numeric value makes Long.parseLong throw.
					String updateInterval=sharedPref.getString("updates_interval","86400000");
						Calendar calendar = Calendar.getInstance();
								
						// first check at 21:00, tomorrow if that time has already passed today
						if(calendar.get(Calendar.HOUR_OF_DAY)>=21){
							calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
						}
						calendar.set(Calendar.HOUR_OF_DAY, 21);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);

						AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						alarmManager.cancel(pendingIntent);
						 if(isAllowCheckService){
								// RTC does not wake the device, so a fire time reached during
								// sleep is delivered when the device next wakes.
								alarmManager.setRepeating(AlarmManager.RTC,calendar.getTimeInMillis(), Long.parseLong(updateInterval),pendingIntent);
						 }
	               
	        }
}
