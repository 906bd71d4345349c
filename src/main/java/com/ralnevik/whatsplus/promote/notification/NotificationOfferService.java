/*
 * Fetches a JSON list of promotional offers from Constant.PROMOTE_URL on a background thread each
 * time it is started, then posts at most one of them per run as a notification. onStartCommand
 * caches the application as ObjectPreference and launches LongOperation. Its doInBackground stores
 * the response text in Content, or the exception text in Error. onPostExecute, on the main thread,
 * parses Content, takes the first offer whose isClicked() is false, posts it through notifyNow,
 * calls setBannerClicked on it and stops the service. Tapping the notification opens
 * PromoteActivity with the offer URL.
 */
package com.ralnevik.whatsplus.promote.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ralnevik.whatsplus.ObjectPreference;
import com.ralnevik.whatsplus.R;
import com.ralnevik.whatsplus.promote.NotificationOffer;
import com.ralnevik.whatsplus.util.Constant;
import com.ralnevik.whatsplus.util.Log;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOfferService extends Service{
	String mUrl = "";
	/**
	 * Set from getApplication() in onStartCommand; the cast expects the application object to be
	 * an ObjectPreference.
	 */
	private ObjectPreference objectPreference;
	ArrayList<NotificationOffer> listNotification = new ArrayList<NotificationOffer>();
	private static String REMOTE_URL = "http://www.whatsapp.com/android/";
	private static String PLAYSTORE_URL = "https://play.google.com/store/apps/details?id=";
	/**
	 * The offer chosen in onPostExecute; once it is non-null, later offers are skipped.
	 */
	NotificationOffer mCurrentNotification;
	public static String SAVED_NOTIFICATION_KEY = "notification_object";
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null because the service is only started, never bound.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("Start servive promotion");
		objectPreference = (ObjectPreference) getApplication();
		
		new LongOperation().execute(Constant.PROMOTE_URL);
		// START_NOT_STICKY: if the process is killed, the system does not restart the service
		// until the next alarm starts it again.
		return START_NOT_STICKY;
	}

	  private class LongOperation extends AsyncTask<String, Void, Void> {

		    private final HttpClient Client = new DefaultHttpClient();
		    /**
		     * Content holds the whole response body on success and Error the exception text on
		     * failure; onPostExecute checks Error first.
		     */
		    private String Content;
		    private String Error = null;

		    protected Void doInBackground(String... urls) {
		    	/************ Make Post Call To Webservice ***********/
		    	BufferedReader reader = null;
		          try
		          { 
		            // Defined URL  where to send data
		            URL url = new URL(urls[0]);
		            
		            // Send POST data request

		            URLConnection conn = url.openConnection(); 
		            // setDoOutput makes the connection send a request body, which turns an HTTP
		            // request into a POST; the body written here is empty.
		            conn.setDoOutput(true); 
		            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());  

		            wr.flush(); 
		            wr.close();

		            // Get the server response 
		              
		            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		            // Each line gets a trailing newline, so a response with the lines a and b
		            // becomes "a\nb\n".
		            StringBuilder sb = new StringBuilder();
		            String line = null;

		            // Read Server Response
		            while((line = reader.readLine()) != null)
		                  {
		                         // Append server response in string
		                         sb.append(line + "\n");
		                  }

		            // Append Server Response To Content String 
		            Content = sb.toString();
		          }
		          catch(Exception ex)
		          {
		              // Any failure, from a malformed URL to an I/O error, leaves Content null and
		              // records the reason here.
		              Error = ex.toString();
		          }
		          finally
		          {
		              try
		              {

		                  // reader is still null if the connection failed before it was built; the
		                  // empty catch below swallows the exception that follows.
		                  reader.close();
		              }

		              catch(Exception ex) {}
		          }
		            
		            
		          /*****************************************************/
		            return null;
		    }
		    
		    /**
		     * Runs on the main thread after doInBackground, which is why the notification is
		     * posted from here.
		     */
		    protected void onPostExecute(Void unused) {
		        // NOTE: You can call UI Element here.
		       
		        if (Error != null) {
		        	// When the request fails, nothing is shown, and the service still stops at the
		        	// end.
		        	Log.d("Error occur");
		        }
		        else
		        {
		        	Log.d("Success");
		            String OutputData = "";
		            JSONObject jsonResponse;
		 
		            try {
		 
		                /****** Creates a new JSONObject with name/value mappings from the JSON string. ********/
		                jsonResponse = new JSONObject(Content);
		 
		                /***** Returns the value mapped by name if it exists and is a JSONArray. ***/
		                /*******  Throws JSONException otherwise.  *******/
		                JSONArray jsonNotificationNode = jsonResponse.getJSONArray("Notification");
		               
		                // The body must be an object with a Notification array; each element's
		                // name, description, description2 and URL are read with optString, so
		                // missing keys do not throw.
		                int lengthJsonArr = jsonNotificationNode.length();  
		                Log.d(String.valueOf(lengthJsonArr));
		                for(int i=0; i < lengthJsonArr; i++) 
		                {
		                	Log.d(String.valueOf(i));
		                    /****** Get Object for each JSON node.***********/        
		                    JSONObject jsonChildNode = jsonNotificationNode.getJSONObject(i);
		                    
		                    /******* Fetch node values **********/        
		                    String name       = jsonChildNode.optString("name");
		                    String des1        = jsonChildNode.optString("description");
		                    String  des2 = jsonChildNode.optString("description2");        
		                    String url        = jsonChildNode.optString("URL");        
		                    
		                    // OutputData grows on every pass, so each log call prints every offer
		                    // read so far.
		                    OutputData += " Name \t\t    : "+ name +" \n " +
		                                  "Number \t\t: "+ des1 +" \n "+ 
		                                  "Time \t\t\t\t: "+ des2 +" \n "+
		                                  "Time \t\t\t\t: "+ url +" \n "+
		                                  "--------------------------------------------------\n";
		                    Log.d(OutputData);
		                    NotificationOffer notif = new NotificationOffer(NotificationOfferService.this, name, des1,des2, url);
		                   
		                    
		                    // Takes the first offer in array order whose isClicked() is false;
		                    // with offers A (clicked), B and C, only B is shown.
		                    if (mCurrentNotification == null && !notif.isClicked()) {
		                    	mCurrentNotification = notif;
 			                	notifyNow(mCurrentNotification.getOfferDes1(),mCurrentNotification.getOfferDes2(), mCurrentNotification.getOfferUrl());
 			                	// Called right after posting; the loop goes on over the remaining
 			                	// elements, but the null check above keeps them from being shown.
 			                	mCurrentNotification.setBannerClicked();
 			                	// stopSelf does not end the loop here; the remaining elements are
 			                	// still parsed and logged.
 			                	stopSelf();
		                    }
		                    
		                }
		            } catch (JSONException e) {
		                // A malformed body or a missing Notification array ends parsing here;
		                // offers before a bad element may already have been shown.
		                e.printStackTrace();
		            }
		        	
		        }
		        // Reached after a failed fetch and after a parse error alike, so the service stops
		        // either way.
		        stopSelf();
		      
		    }

		}

	  /**
	   * Sends an analytics event, then posts notification 1000 with des1 as its title and des2 as
	   * its text; tapping it opens PromoteActivity with the offer URL.
	   */
	  private void notifyNow(String des1,String des2, String url) {
		    
			Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(this.getResources().getString(R.string.ga_trackingId));
			tracker.sendEvent("Notification ads",// Category
		              "notify",  // Action
		              "get",   // Label
		              1L);           // Value
			Log.d("notify now ");
			Intent intent = new Intent(this, PromoteActivity.class);
			intent.putExtra(PromoteActivity.PROMOTE_URL, url);
			// Creates a PendingIntent from the Intent
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.star)
			        .setContentTitle(des1)
			        .setContentText(des2)
			.setContentIntent(pIntent);
			NotificationManager notificationManager = 
			  (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			// Builds the notification and issues it.
			Notification notf = mBuilder.build();
			notf.flags |= Notification.FLAG_AUTO_CANCEL;
			// Fixed id 1000: a new offer replaces any earlier one still showing instead of
			// stacking.
			notificationManager.notify(1000, notf);
	   }
	  
	  /**
	   * Opens the URL directly through ACTION_VIEW rather than PromoteActivity, sends no analytics
	   * event and posts under id 0.
	   */
	  private void notifyNow2(String des1,String des2, String url) {
		    
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Creates a PendingIntent from the Intent
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.star)
			        .setContentTitle(des1)
			        .setContentText(des2)
					.setContentIntent(pIntent);
			NotificationManager notificationManager = 
			  (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			// Builds the notification and issues it.
			Notification notf = mBuilder.build();
			notf.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(0, notf);
	   }
}
