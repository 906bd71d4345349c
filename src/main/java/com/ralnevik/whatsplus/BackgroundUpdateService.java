/*
 * Runs one update check per start: a background task reads the installed package's version and
 * last update time, scrapes the Play Store page and a remote download page for their current
 * versions, and reads the remote file's Last-Modified header, filling the shared whatsVersion
 * object. It then compares the remote version with the last one the user viewed to decide whether
 * to post a notification and save the object. onStartCommand must set objectPreference and
 * whatsVersion before the task runs, because both the task and checkIfNewVesionAvaiable read them.
 * When the task finishes, the result is broadcast locally and the service stops itself.
 */
package com.ralnevik.whatsplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevik.whatsplus.util.Constant;
import com.ralnevik.whatsplus.util.Log;
import com.ralnevik.whatsplus.util.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;


/**
 * The Class BackgroundUpdateService.
 */
public class BackgroundUpdateService extends Service{

	/** The playstore url. */
	private static  String PLAYSTORE_URL="https://play.google.com/store/apps/details?id=";

	/** The remote url. */
	private static  String REMOTE_URL="http://www.update-host.example/download.php";

	/** The object preference. */
	private ObjectPreference objectPreference;

	/** The whats version. */
	WhatsVersion whatsVersion;


	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{	
		Log.d("Start servive");
		// The cast only works if the manifest's application class is ObjectPreference; otherwise
		// it throws ClassCastException.
		objectPreference=(ObjectPreference)this.getApplication();
		// A fresh object is made on every start, so values from an earlier check never carry over.
		whatsVersion=new WhatsVersion(this);
		new DownloadPlayStoreTask().execute();
		// START_STICKY lets the system restart the service if it is killed mid-check; a normal run
		// ends with stopSelf in onPostExecute.
		return START_STICKY;    
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {

		// Returning null means clients can only start the service, not bind to it.
		return null;
	}

	/**
	 * Converts a dotted version string into a comparable number,
	 * each dot-separated part weighted by a factor of 100.
	 *
	 * @param string the version string
	 * @return the numeric value
	 */
	private long value(String string) {
		String s = string.trim();
		long l;
		if (s.contains(".")) {
			int index = s.lastIndexOf(".");
			l = value(s.substring(0, index)) * 100L + value(s.substring(index + 1));
		} else {
			l = Long.valueOf(s);
		}
		return l;
	}


	/**
	 * The Class DownloadPlayStoreTask.
	 */
	private class DownloadPlayStoreTask extends AsyncTask<Void, Integer, WhatsVersion> {


		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected WhatsVersion doInBackground(Void... params) {



			// The installed fields keep the NOT_INSTALEED marker when the package lookup fails, so
			// the UI can tell "not installed" apart from an empty version.
			String installedVersion=WhatsVersion.NOT_INSTALEED;
			String installedVersionDate=WhatsVersion.NOT_INSTALEED;
			String newPlayStoreVersion="";
			String newPlayStoreVersionDate="";
			String strRemoteVerision="";	
			try {
				try{
					PackageInfo pInfo = getPackageManager().getPackageInfo(Constant.PACKAGE_NAME, 0);
					installedVersion = pInfo.versionName;
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
					installedVersionDate=sdf.format(new Date(pInfo.lastUpdateTime));
				}catch (PackageManager.NameNotFoundException e) {

					// A missing package is logged and the check goes on with the marker values.
					e.printStackTrace();			
				}//not install

				whatsVersion.setStrInstaledVerion(installedVersion);
				whatsVersion.setStrInstaledVerionDate(installedVersionDate);
				///Download play store
				Document document =Jsoup
						.connect(PLAYSTORE_URL+Constant.PACKAGE_NAME)
						.timeout(30000)
						.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						.referrer("http://www.google.com").get();

				// If the page has no matching element, first() returns null and the call throws;
				// the outer catch then returns an empty WhatsVersion.
				newPlayStoreVersion= document.select("div[itemprop=softwareVersion]").first().ownText();
				newPlayStoreVersionDate= document.select("div[itemprop=datePublished]").first().ownText();

				whatsVersion.setStrPlayStoreVersion(newPlayStoreVersion);
				whatsVersion.setStrPlayStoreVerionDate(newPlayStoreVersionDate);
				Log.d("version get "+newPlayStoreVersion);

				///Download remote
				Document documentRemote =Jsoup
						.connect(REMOTE_URL)	
						.timeout(30000)
						.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						.referrer("http://www.google.com").get();




				Log.d("document"+documentRemote.toString());

				// the remote version follows "PLUSv" in the download link
				String downloadLink=documentRemote.select("a.button").first().attr("href"); //href
				// Everything after the first "PLUSv" is the version, e.g. "abcPLUSv6.50" splits
				// into ["abc", "6.50"], giving "6.50"; a link without the marker throws
				// ArrayIndexOutOfBoundsException, which the outer catch handles.
				strRemoteVerision=downloadLink.split("PLUSv")[1];
				whatsVersion.setStrRemoteVersion(strRemoteVerision);

				////Download date modified
				URL url = new URL(downloadLink);
				// Only response headers are read, and the cast below requires the link to use http
				// or https.
				URLConnection uc = url.openConnection();
				String date = uc.getHeaderField("Last-Modified");
				((HttpURLConnection) uc).disconnect();
				Log.d("Remote version date "+date);
				// The pattern matches the HTTP date header, and Locale.US keeps English day and
				// month names parseable on any device locale.
				SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

				// A missing header or a parse error is ignored here, leaving the remote date unset
				// without aborting the check.
				try {
					Date lastModifiedDate = formatter.parse(date);
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
					whatsVersion.setStrRemoteVersionDate(sdf.format(lastModifiedDate));
				} catch (Exception ex) {
				}

				Date currentDate = new Date();
				String lastUpdate=getResources().getString(R.string.lastupdate);
				// The last-check label is the resource prefix followed by the current time in the
				// device's locale format.
				whatsVersion.setLastCheckDate(lastUpdate+currentDate.toLocaleString());

				/////Save 
				ComplexPreferences complexPreferences=objectPreference.getComplexPreference();
				WhatsVersion prefv=complexPreferences.getObject("whatsversion", WhatsVersion.class);
				// This is the last remote version the user opened in MainActivity; it controls
				// whether the skip flag still applies.
				String lastViewVer=Utils.getPref(MainActivity.LAST_VIEW_VERSION, getApplicationContext());
				
				Log.d("check skip"+(prefv!=null && prefv.isSkipThisVersion())+" "+whatsVersion.getStrRemoteVersion().trim()+"/ last viewed"+lastViewVer);
				
								
					// A version that differs from the last viewed one clears the skip flag,
					// notifies, and persists the object under "whatsversion"; the stored object is
					// only rewritten in this branch.
					if(!whatsVersion.getStrRemoteVersion().trim().equals(lastViewVer)){//pref not the same.Resetting 
						Utils.putPref(SkipActivity.SKIP_VERSION, "false", getApplicationContext());
						checkIfNewVesionAvaiable();
						if(complexPreferences!=null){
							complexPreferences.putObject("whatsversion", whatsVersion);
							complexPreferences.commit();
						}else
							Log.d("Preference is null");
					}else{//user not read last version yet skip this version
						// For an already viewed version, the user is notified again only while the
						// skip flag still reads "false".
						String isSkipVersion=Utils.getPref(SkipActivity.SKIP_VERSION, getApplicationContext());
						if(isSkipVersion.contains("false"))
							checkIfNewVesionAvaiable();
					}
				
				
				return whatsVersion;
			}
			catch (Exception e) {
				e.printStackTrace();
				
			}
			
			// Any failure returns an empty object, so receivers never get a partly filled one.
			return new WhatsVersion(BackgroundUpdateService.this);
		}





		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {

		}


		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(WhatsVersion result) {
			Intent intent = new Intent();
			intent.setAction(MainActivity.ACTION);
			Log.d("version "+result);
			intent.putExtra(MainActivity.PLAY_STORE_VERSION_RETURN,result);
			// Only receivers registered with LocalBroadcastManager for MainActivity.ACTION get the
			// result, passed in the PLAY_STORE_VERSION_RETURN extra.
			LocalBroadcastManager.getInstance(BackgroundUpdateService.this).sendBroadcast(intent);
			// Stopping here makes each start perform exactly one check.
			stopSelf();

		}

	}





	/**
	 * Check if new vesion avaiable.
	 */
	private void checkIfNewVesionAvaiable(){


		Intent notificationIntent = new Intent(this,MainActivity.class);
		// This extra tells MainActivity it was opened from the update notification.
		notificationIntent.putExtra(MainActivity.NOTIFY_FROM_BACKGROUND_SERVICE,true);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle("New WhatsApp Plus version avaiable!")
		.setContentText("Version "+whatsVersion.getStrRemoteVersion()+" found!")
		.setContentIntent(pIntent);



		NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		SharedPreferences preference=PreferenceManager.getDefaultSharedPreferences(this);
		// When this is off, the notification is still posted but without sound, vibration or
		// lights.
		boolean isEnableNotification=preference.getBoolean("newversion_notify",false);
		Notification notf=mBuilder.build();
		if(isEnableNotification){
			// Without a stored tone, the system default notification sound is used.
			String strRingtonePreference = preference.getString("pref_tone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
			Log.d("Ring tone "+strRingtonePreference);
			boolean isVibrate=preference.getBoolean("pref_vibrate",true);
			boolean isLed=preference.getBoolean("pref_led",true);
			Log.d("vibrate "+isVibrate);
			Log.d("led "+isLed);
			notf.sound=Uri.parse(strRingtonePreference);
			if(isVibrate)
				notf.vibrate = new long[] { 1000, 1000, 1000, 1000, 1000 };
			if(isLed){
				notf.ledARGB = 0xff0000ff;
				// Plain assignment replaces any earlier flags; auto-cancel is ORed in afterwards,
				// so both remain.
				notf.flags = Notification.FLAG_SHOW_LIGHTS;
				notf.ledOnMS = 100;
				notf.ledOffMS = 100;
			}
		}
		/**
		 * Set autocancel flag
		 */
		notf.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 makes each new notice replace the previous one.
		notificationManager.notify(0, notf);
	}

	/**
	 * Date to calendar.
	 *
	 * @param date the date
	 * @return the calendar
	 */
	public static Calendar DateToCalendar(Date date){
		// The calendar uses the default time zone and locale, set to the given instant.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	} 

}
