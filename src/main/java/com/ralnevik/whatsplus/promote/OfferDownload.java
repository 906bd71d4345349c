/*
 * Downloads a promotion feed as JSON and turns it into the banner, offer, notification and ad
 * state that the rest of the app reads. The constructor starts LongOperation, whose onPostExecute
 * parses four arrays on the main thread: Promote picks the first unclicked Offer, Banner fills
 * listBanner, Notification picks the first unclicked NotificationOffer, and ShowAds may turn the
 * ad flag on. Each array is parsed in its own try, so a bad entry stops only that section. Until
 * parsing ends, a default banner is current and a button passed to setBannerText waits in
 * mBannerButton.
 */
package com.ralnevik.whatsplus.promote;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import com.ralnevik.whatsplus.util.Log;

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

public class OfferDownload {

    String mUrl = "";
    ArrayList<Banner> listBanner = new ArrayList<Banner>();
    ArrayList<Offer> listOffer = new ArrayList<Offer>();
    ArrayList<NotificationOffer> listNotification = new ArrayList<NotificationOffer>();
    /**
     * Button remembered by setBannerText when no banners are loaded yet; the Banner section fills
     * it after parsing, and a later call replaces it.
     */
    Button mBannerButton;

    Context mContext;

    Banner mCurrentBanner;
    Offer mCurrentOffer;
    NotificationOffer mCurrentNotification;

    /**
     * Set only to true by the ShowAds section; otherwise it changes only through setDisplayAd.
     */
    boolean isDisplayAd = false;


    public OfferDownload(Context context, String pUrl) {
        mContext = context;
        mUrl = pUrl;
        // AsyncTask.execute must be called on the main thread, and onPostExecute is posted to that
        // same thread, so parsing cannot run before the default banner below is assigned.
        new LongOperation().execute(mUrl);
        mCurrentBanner = new Banner(mContext, "default", "Rate Us!", "market://details?id=com.hiktsolution.whatstdate");
    }

    /**
     * Applies a banner at once if the list is loaded, otherwise defers until the download
     * finishes; if the feed has no Banner array the button is never updated.
     */
    public void setBannerText(Button textView) {
        if (listBanner.size() > 0) {
            setBannerForButton(textView);
        } else {
            mBannerButton = textView;
        }
    }

    /**
     * Chooses the first unclicked banner in feed order, else the last one: with banners A
     * (clicked), B, C it shows B; with all three clicked it shows C. Needs a non-empty listBanner,
     * since get(size - 1) on an empty list throws.
     */
    private void setBannerForButton(Button textView) {
        boolean isSet = false;
        for (Banner banner : listBanner) {
            if (!banner.isClicked()) {
                textView.setText(banner.getBannerText());
                isSet = true;
                mCurrentBanner = banner;
                break;
            }
        }
        if (!isSet) {
            mCurrentBanner = listBanner.get(listBanner.size() - 1);
            textView.setText(mCurrentBanner.getBannerText());
        }
    }

    /**
     * Before a banner list has been applied this marks the default banner, under the name default.
     */
    public void setCurrentBannerClicked() {
        if (mCurrentBanner != null) {
            mCurrentBanner.setBannerClicked();
        }
    }

    public Banner getCurrentBanner() {
        return mCurrentBanner;
    }

    public Offer getCurrentOffer() {
        return mCurrentOffer;
    }


    /**
     * mCurrentOffer stays null until a Promote entry not yet clicked is parsed, and until then
     * this does nothing.
     */
    public void setCurrentOfferClicked() {
        if (mCurrentOffer != null) {
            mCurrentOffer.setBannerClicked();
        }
    }

    public boolean isDisplayAd() {
        return isDisplayAd;
    }

    public void setDisplayAd(boolean displayAd) {
        isDisplayAd = displayAd;
    }

    private class LongOperation  extends AsyncTask<String, Void, Void> {

        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;

        @Override
        protected Void doInBackground(String... urls){

            BufferedReader reader = null;
            try {
                URL url = new URL(urls[0]);
                URLConnection conn = url.openConnection();
                // Setting doOutput on an HTTP connection turns the request into a POST; here its
                // body is empty.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.flush();
                wr.close();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                Content = sb.toString();
            } catch(Exception ex) {
                // Any failure is recorded here, and onPostExecute then skips parsing, leaving the
                // defaults in place.
                Error = ex.toString();
            }
            finally { try { reader.close(); } catch(Exception ex) {} }
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            if (Error != null) {
                Log.d("Error occur");
            } else {
                Log.d("Success");
                try {

                    // Collects a text dump of Promote and Banner entries, logged once after the
                    // Banner loop; Notification entries are appended after that log.
                    String OutputData = "";

                    // Only a body that is not a JSON object throws to the outer catch, which skips
                    // all four sections; the inner sections catch their own errors.
                    JSONObject jsono = new JSONObject(Content);

                    try {
                        // optJSONArray returns null for a missing or non-array key, so the section
                        // is simply skipped.
                        JSONArray jArray = jsono.optJSONArray("Promote");
                        if (jArray != null) {
                            int lengthJsonArr = jArray.length();
                            Log.d(lengthJsonArr + "");

                            for (int i = 0; i < lengthJsonArr; i++) {
                                Log.d(i + "");
                                JSONObject jsonChildNode;
                                jsonChildNode = jArray.getJSONObject(i);
                                // optString gives an empty string for missing keys, so a nameless
                                // entry uses an empty preference name.
                                String name = jsonChildNode.optString("name");
                                String des1 = jsonChildNode.optString("description");
                                String des2 = jsonChildNode.optString("description2");
                                String url = jsonChildNode.optString("URL");

                                OutputData += " Name \t\t    : " + name + " \n "
                                        + "Number \t\t: " + des1 + " \n "
                                        + "Time \t\t\t\t: " + des2
                                        + " \n " + "Time \t\t\t\t: " + url
                                        + " \n "
                                        + "--------------------------------------------------\n";
                                // Offers are not kept in a list: with entries A (clicked), B, C
                                // the current offer becomes B, and C is only built and dropped.
                                Offer offer = new Offer(mContext, name, des1, des2, url);
                                if (mCurrentOffer == null && !offer.isClicked()) {
                                    mCurrentOffer = offer;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.d(ex.getLocalizedMessage());
                    }
                    try {
                        JSONArray jArrayBanner = jsono.optJSONArray("Banner");
                        if (jArrayBanner != null) {
                            int lengthJsonArr = jArrayBanner.length();
                            Log.d(lengthJsonArr + "");

                            for (int i = 0; i < lengthJsonArr; i++) {
                                Log.d(i + "");
                                JSONObject jsonChildNode;
                                jsonChildNode = jArrayBanner.getJSONObject(i);
                                String name = jsonChildNode.optString("name");
                                String bannerText = jsonChildNode.optString("description");
                                String date_added = jsonChildNode.optString("description2");
                                String url = jsonChildNode.optString("URL");

                                Banner banner = new Banner(mContext, name, bannerText, url);
                                // Every banner is kept in feed order, clicked or not, for
                                // setBannerForButton to choose from.
                                listBanner.add(banner);

                                OutputData += " Name \t\t    : " + name + " \n "
                                        + "Number \t\t: " + bannerText + " \n "
                                        + "Time \t\t\t\t: " + date_added
                                        + " \n " + "Time \t\t\t\t: " + url
                                        + " \n "
                                        + "--------------------------------------------------\n";
                            }
                            Log.d(OutputData);
                            // Fills the button handed over before the data arrived.
                            if (mBannerButton != null) {
                                setBannerForButton(mBannerButton);
                            }
                        }
                    } catch (Exception ex) {
                        Log.d(ex.getLocalizedMessage());
                    }
                    try {
                        JSONArray jArray = jsono.optJSONArray("Notification");
                        if (jArray != null) {
                            int lengthJsonArr = jArray.length();
                            Log.d(lengthJsonArr + "");

                            for (int i = 0; i < lengthJsonArr; i++) {
                                Log.d(i + "");
                                JSONObject jsonChildNode;
                                jsonChildNode = jArray.getJSONObject(i);
                                String name = jsonChildNode.optString("name");
                                String des1 = jsonChildNode.optString("description");
                                String des2 = jsonChildNode.optString("description2");
                                String url = jsonChildNode.optString("URL");

                                OutputData += " Name \t\t    : " + name + " \n "
                                        + "Number \t\t: " + des1 + " \n "
                                        + "Time \t\t\t\t: " + des2
                                        + " \n " + "Time \t\t\t\t: " + url
                                        + " \n "
                                        + "--------------------------------------------------\n";
                                NotificationOffer notif = new NotificationOffer(mContext, name, des1, des2, url);
                                // Same rule as offers: the first entry not yet clicked becomes the
                                // current notification.
                                if (mCurrentNotification == null && !notif.isClicked()) {
                                    mCurrentNotification = notif;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.d(ex.getLocalizedMessage());
                    }

                    try {
                        JSONArray jArray = jsono.optJSONArray("ShowAds");
                        if (jArray != null) {
                            int lengthJsonArr = jArray.length();
                            Log.d(lengthJsonArr + "");

                            for (int i = 0; i < lengthJsonArr; i++) {
                                Log.d(i + "");
                                JSONObject jsonChildNode;
                                jsonChildNode = jArray.getJSONObject(i);
                                String show = jsonChildNode.optString("show");
                                // A substring test: show values yes or yes please turn ads on,
                                // while Yes does not.
                                if (show != null && show.contains("yes")) {
                                    // Once true the flag stays true; a missing ShowAds array
                                    // leaves it unchanged.
                                    isDisplayAd = true;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.d(ex.getLocalizedMessage());
                    }
                } catch (JSONException e) {
                    // Reached only when the body is not a JSON object; nothing from the feed is
                    // applied.
                    Log.d("crash");
                }
            }
        }
    }
}
