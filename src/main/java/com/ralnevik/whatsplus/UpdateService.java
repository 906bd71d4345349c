/*
 * Checks for a newer build each time the service is started, doing the work off the main thread.
 * DownloadPlayStoreTask scrapes the store listing page for the published version and date. It then
 * reads a second page whose first a.button link yields a remote version and, from that link's
 * Last-Modified header, a remote date. When a ComplexPreferences is available, the filled
 * WhatsVersion is saved under whatsversion with the stored skip flag kept. It is then broadcast
 * locally to MainActivity.ACTION before the service stops itself, and any failure sends default
 * values instead.
 */
package com.ralnevik.whatsplus;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevik.whatsplus.util.Constant;
import com.ralnevik.whatsplus.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UpdateService extends Service {
	ObjectPreference objectPreference;
	private static String REMOTE_URL = "http://downloads.example/download.php";
	private static String PLAYSTORE_URL = "https://play.google.com/store/apps/details?id=";

	WhatsVersion whatsVersion;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("Start servive");
		// The cast needs the app's Application class to be ObjectPreference, or it throws
		// ClassCastException here.
		objectPreference = (ObjectPreference) getApplication();
		whatsVersion = new WhatsVersion(this);
		new DownloadPlayStoreTask().execute();

		// START_STICKY lets the system recreate the service after killing it, which runs
		// onStartCommand and so another check.
		return START_STICKY;
		
	}

	private class DownloadPlayStoreTask extends AsyncTask<Void, Integer, WhatsVersion> {
		
		    @Override
		    protected WhatsVersion doInBackground(Void... aurl) {
                WhatsVersion result;
		    	try {
                    Document doc = Jsoup.connect(PLAYSTORE_URL + Constant.PACKAGE_NAME).timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com").get();
                    // first() yields null when the selector matches nothing, so ownText() then
                    // throws and the outer catch supplies the default result.
                    String strPlayStoreVersion = doc.select("div[itemprop=softwareVersion]").first().ownText();
                    String strPlayStoreVersionDate = doc.select("div[itemprop=datePublished]").first().ownText();
                    whatsVersion.setStrPlayStoreVersion(strPlayStoreVersion);
                    whatsVersion.setStrPlayStoreVerionDate(strPlayStoreVersionDate);
		          Log.d("version get " + strPlayStoreVersion);


                    Document docRemoteVersion = Jsoup.connect(REMOTE_URL).timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com").get();
                    Log.d("document" + docRemoteVersion.toString());
                    String strRemoteUrl = docRemoteVersion.select("a.button").first().attr("href");
                    // The remote version is the part of the download link after "PLUSv"
                    String strRemoteVersion = strRemoteUrl.split("PLUSv")[1];
                    // With an href like x/PLUSv1.2 the split gives [x/, 1.2] and 1.2 is stored; an
                    // href without PLUSv makes index 1 throw, ending the whole check in the outer
                    // catch.
                    whatsVersion.setStrRemoteVersion(strRemoteVersion);
                    URL url = new URL(strRemoteUrl);
                    URLConnection connection = url.openConnection();
                    // Reading a header opens the connection; the value is null when the server
                    // sends no Last-Modified.
                    String lastModified = connection.getHeaderField("Last-Modified");
                    ((HttpURLConnection) connection).disconnect();
                    Log.d("Remote version date " + lastModified);
                    SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                    // A null or unparsable header only leaves the remote date at its placeholder;
                    // the rest of the check goes on.
                    try {
                        Date dateModified = formatter.parse(lastModified);
                        SimpleDateFormat outFormatter = new SimpleDateFormat("MM/dd/yyyy");
                        whatsVersion.setStrRemoteVersionDate(outFormatter.format(dateModified));
                    } catch (Exception ex) {
                    }
                    Date currentDate = new Date();
                    String strMessage = getResources().getString(R.string.lastupdate);
                    whatsVersion.setLastCheckDate(strMessage + currentDate.toLocaleString());
                    ComplexPreferences complexPrefenreces = objectPreference.getComplexPreference();
                    if (complexPrefenreces != null) {
                        // The stored copy is read only to carry its skip flag over, so a choice to
                        // skip a version survives each new check.
                        WhatsVersion tempWhatsVerion = complexPrefenreces.getObject("whatsversion", WhatsVersion.class);
                        if (tempWhatsVerion != null) {
                            whatsVersion.setSkipThisVersion(tempWhatsVerion.isSkipThisVersion());
                        }
                        complexPrefenreces.putObject("whatsversion", whatsVersion);
                        complexPrefenreces.commit();
                    } else {
                        Log.d("Preference is null");
                    }
                    result = whatsVersion;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure discards the partly filled object and returns fresh defaults, so
                    // receivers get placeholders rather than half-updated fields.
                    result = new WhatsVersion(UpdateService.this);
                }
                return result;
		    }
		    @Override
	        protected void onProgressUpdate(Integer... progress) {
		    }
		    @Override
		    protected void onPostExecute(WhatsVersion version) {
                // Runs on the main thread; receivers registered with LocalBroadcastManager for
                // MainActivity.ACTION get the version as a Serializable extra.
                Intent intent = new Intent();
                intent.setAction(MainActivity.ACTION);
                Log.d("version " + version);
                intent.putExtra(MainActivity.PLAY_STORE_VERSION_RETURN, version);
                LocalBroadcastManager.getInstance(UpdateService.this).sendBroadcast(intent);
                stopSelf();
		    }
		}

    // Turns a dotted version string into a number, each part weighted by 100
    private long value(String string) {
        // Splits at the last dot and recurses: 1.2.3 gives value(1.2)*100 + 3, where value(1.2) =
        // 1*100 + 2 = 102, so 10203; ordering holds only while each part is below 100, and a
        // non-numeric part throws NumberFormatException.
        string = string.trim();
        if( string.contains( "." )) {
            final int index = string.lastIndexOf( "." );
            return value(string.substring( 0, index)) * 100 + value(string.substring( index + 1));
        }
        else {
            return Long.valueOf( string );
        }
    }

    public static Calendar DateToCalendar(Date date){
		Calendar cal=Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
}
