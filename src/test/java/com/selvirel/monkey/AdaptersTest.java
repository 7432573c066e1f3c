/*
 * Calls each network adapter directly, with no loader, and checks the single response it reports:
 * its network, media type, result code and, for some, its content or error text. The Collector
 * subclass of AdEventHandler gives each adapter a handler that keeps received and failed
 * responses, and request idles the main looper so the adapters' callbacks have run before they are
 * counted. Success cases pass a placement id or a non-zero DuAd id; failure cases pass an empty id
 * or DuAd id 0. The last test reads device fields from SdkConfig and checks that SdkStatus.refresh
 * picks up the country of a changed default locale.
 */
package com.selvirel.monkey;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvirel.monkey.admob.AdMobInterstitialAdapter;
import com.selvirel.monkey.admob.AdMobNativeAdapter;
import com.selvirel.monkey.duad.DuInterstitialAdapter;
import com.selvirel.monkey.duad.DuNativeAdapter;
import com.selvirel.monkey.facebook.FacebookInterstitialAdapter;
import com.selvirel.monkey.facebook.FacebookNativeAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each network adapter's received ad and failure mapping; the device and locale settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts with empty Monkey and RemoteConfig singletons.
        AdTesting.reset(null);
    }

    /**
     * Only onReceiveAd does anything beyond the base class; load, destroy and onDismiss are empty
     * because the adapters are driven directly.
     */
    static class Collector extends AdEventHandler {
        Collector(Context context) {
            // Sets the inherited analytics field to the Firebase instance for this context before
            // any callback can arrive.
            analytics = FirebaseAnalytics.getInstance(context);
        }

        @Override
        public void onReceiveAd(AdResponse response) {
            super.onReceiveAd(response);
            // The response is added to the received list after the base handling has run, and
            // request reads that list.
            addReceivedResponse(response);
        }

        @Override
        public void load() {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void onDismiss() {
        }
    }

    /** The one response that the adapter reports for a request. */
    private AdResponse request(MediatedLoader adapter) {
        // A fresh collector for each call keeps responses from earlier requests out of the count.
        Collector collector = new Collector(context);
        adapter.requestAd(context, collector);
        // Adapters report through the main looper, so idling runs those callbacks before anything
        // is counted.
        shadowOf(getMainLooper()).idle();
        // Exactly one response must come back, either received or failed, never both and never
        // none.
        assertEquals(1, collector.getReceivedResponses().size() + collector.getFailedResponses().size());
        // Returns the failure when nothing was received, otherwise the received ad.
        return collector.getReceivedResponses().isEmpty() ? collector.getFailedResponses().get(0)
                : collector.getReceivedResponses().get(0);
    }

    private static void assertResponse(AdResponse response, MediatedName name, MediaType type, ResultCode code) {
        assertEquals(name, response.getMediated());
        assertEquals(type, response.getMediaType());
        assertEquals(code, response.getResultCode());
    }

    @Test
    public void eachAdapterReportsItsReceivedAd() {
        AdResponse facebook = request(new FacebookNativeAdapter("fb-1", "button"));
        assertResponse(facebook, MediatedName.Facebook, MediaType.NATIVE, ResultCode.SUCCESS);
        // The Facebook test ad carries its placement id in its title, here fb-1.
        assertEquals("Facebook ad fb-1", facebook.Title());
        assertNotNull(facebook.getFbNativeAd());
        assertResponse(request(new FacebookInterstitialAdapter("fb-int", "open_ins")),
                MediatedName.Facebook, MediaType.INTERSTITIAL, ResultCode.SUCCESS);
        assertResponse(request(new AdMobNativeAdapter("admob-1", "native")),
                MediatedName.AdMob, MediaType.NATIVE, ResultCode.SUCCESS);
        assertResponse(request(new AdMobInterstitialAdapter("admob-int", "open_ins")),
                MediatedName.AdMob, MediaType.INTERSTITIAL, ResultCode.SUCCESS);
        // DuNativeAdapter takes a numeric id; with 5 it succeeds, and the title and button text
        // are checked below.
        AdResponse duAd = request(new DuNativeAdapter(5));
        assertResponse(duAd, MediatedName.DuAdNetwork, MediaType.NATIVE, ResultCode.SUCCESS);
        assertEquals("DuAd 5", duAd.Title());
        assertEquals("Install", duAd.ButtonStr());
        assertResponse(request(new DuInterstitialAdapter(5)),
                MediatedName.DuAdNetwork, MediaType.INTERSTITIAL, ResultCode.SUCCESS);
    }

    @Test
    public void eachAdapterMapsItsFailure() {
        // An empty placement id makes the Facebook adapter fail; the error maps to
        // INVALID_REQUEST, and the message is the SDK's own MISSING_PROPERTIES text.
        AdResponse facebook = request(new FacebookNativeAdapter("", "button"));
        assertResponse(facebook, MediatedName.Facebook, MediaType.NATIVE, ResultCode.INVALID_REQUEST);
        assertEquals(com.facebook.ads.AdError.MISSING_PROPERTIES.getErrorMessage(), facebook.getErrorMessage());
        assertResponse(request(new FacebookInterstitialAdapter("", "open_ins")),
                MediatedName.Facebook, MediaType.INTERSTITIAL, ResultCode.INVALID_REQUEST);
        AdResponse adMob = request(new AdMobNativeAdapter("", "native"));
        assertResponse(adMob, MediatedName.AdMob, MediaType.NATIVE, ResultCode.INVALID_REQUEST);
        // AdMob's failure also maps to INVALID_REQUEST, with the fixed message FailedToLoad.
        assertEquals("FailedToLoad", adMob.getErrorMessage());
        assertResponse(request(new AdMobInterstitialAdapter("", "open_ins")),
                MediatedName.AdMob, MediaType.INTERSTITIAL, ResultCode.INVALID_REQUEST);
        // DuAd id 0 fails with MEDIATED_SDK_UNTYPE_ERROR.
        AdResponse duAd = request(new DuNativeAdapter(0));
        assertResponse(duAd, MediatedName.DuAdNetwork, MediaType.NATIVE, ResultCode.MEDIATED_SDK_UNTYPE_ERROR);
        assertTrue(duAd.getErrorMessage().startsWith("baidu "));
        AdResponse duInterstitial = request(new DuInterstitialAdapter(0));
        assertResponse(duInterstitial, MediatedName.DuAdNetwork, MediaType.INTERSTITIAL, ResultCode.MEDIATED_SDK_UNTYPE_ERROR);
        // The interstitial's message must be one fixed word, a space and digits only.
        assertTrue(duInterstitial.getErrorMessage().matches("baidu \\d+"));
    }

    @Test
    public void sdkConfigHoldsTheDeviceAndRefreshesTheCountry() {
        SdkConfig config = SdkConfig.getInstance();
        // SdkConfig is a singleton whose device fields come from Build and the default locale.
        assertEquals("4.3", config.sdkVersion);
        assertEquals(android.os.Build.MODEL, config.deviceModel);
        assertEquals(android.os.Build.MANUFACTURER, config.manufacturer);
        assertEquals(Locale.getDefault().getLanguage(), config.languageCode);
        assertNotNull(config.timeZoneName);

        // The default locale is shared by the whole process, so it is saved here and restored in
        // finally, which runs even if the assertion fails.
        Locale previous = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            // countryCode changes only on refresh, which reads the new default locale, so JAPAN
            // gives JP.
            SdkStatus.refresh();
            assertEquals("JP", config.countryCode);
        } finally {
            Locale.setDefault(previous);
        }
    }
}
