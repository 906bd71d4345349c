/*
 * Checks how OfferDownload walks the promo feed. Clicked banners and offers move later instances
 * on to the next entry, and once every banner is clicked the last one stays. The ShowAds entry
 * turns ads on, and with no feed the default banner stays and ads are off.
 */
package com.ralnevik.whatsplus.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;

import com.ralnevik.whatsplus.Phone;
import com.ralnevik.whatsplus.util.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferDownloadTest {
    @Rule
    public Phone phone = new Phone();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each call makes a fresh OfferDownload and waits for its background fetch, so clicked state
     * carries over only through what OfferDownload stores.
     */
    private OfferDownload download() throws Exception {
        OfferDownload offers = new OfferDownload(app, Constant.PROMOTE_URL);
        Phone.settle();
        return offers;
    }

    @Test
    public void onceEveryBannerIsClickedTheLastOneShows() throws Exception {
        phone.promoFeed();
        phone.serve();
        Button button = new Button(app);
        // Clicks the first banner and then the second, each time through a new instance.
        for (int i = 0; i < 2; i++) {
            OfferDownload offers = download();
            offers.setBannerText(button);
            offers.setCurrentBannerClicked();
        }
        // With both banners clicked, the last one is shown, not the first.
        download().setBannerText(button);

        assertEquals("Banner two", button.getText().toString());
    }

    @Test
    public void theFeedSetsTheAdsSwitchAndTheFirstOfferNotClicked() throws Exception {
        phone.promoFeed();
        phone.serve();
        OfferDownload offers = download();
        assertTrue(offers.isDisplayAd());
        assertEquals("offer_one", offers.getCurrentOffer().getName());
        offers.setCurrentOfferClicked();

        assertEquals("offer_two", download().getCurrentOffer().getName());
    }

    @Test
    public void withoutTheFeedTheDefaultBannerStaysAndNoAdsShow() throws Exception {
        // Nothing is written to the folder, so the feed request gets a 404.
        phone.serve();
        OfferDownload offers = download();

        assertEquals("Rate Us!", offers.getCurrentBanner().getBannerText());
        assertFalse(offers.isDisplayAd());
    }
}
