/*
 * Drives NativeAdRequest from start to finish. The request helper builds each request with a media
 * type, a 100 ms poll period, a primary delay and a deadline; the test then adds networks to the
 * request or to Monkey's shared native list and waits for the recorder's first event. The tests
 * cover which network wins and when, early failure and timeout, a single request for each listed
 * network, remote placement overrides passed in through AdTesting.reset, caching and expiry of
 * preloaded ads, interstitial display and dismissal, and click reporting. Analytics events are
 * counted from the FirebaseAnalytics log tag through logged.
 */
package com.selvirel.monkey;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selvirel.monkey.admob.AdMobNativeAdapter;
import com.selvirel.monkey.duad.DuNativeAdapter;
import com.selvirel.monkey.models.Mediated;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.selvirel.monkey.AdTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native and interstitial requests through MediatedAdLoader, the cache and the clicks, with the
 * events they log.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** The loaders hold their requests weakly: the test holds them. */
    private final List<NativeAdRequest> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts with empty Monkey and RemoteConfig singletons holding their default
        // mediation settings.
        AdTesting.reset(null);
    }

    /**
     * mediaType is passed through unchanged, even when null, which the first test uses for an
     * untyped request.
     */
    private NativeAdRequest request(MediaType mediaType, long primaryDelay, long deadline, NativeAdListener listener) {
        RequestParamete paramete = new RequestParamete();
        paramete.setMediaType(mediaType);
        paramete.setPeriod(100L);
        paramete.setPrimaryDelay(primaryDelay);
        paramete.setDeadline(deadline);
        NativeAdRequest request = new NativeAdRequest(context);
        request.setRequestParamete(paramete);
        request.setAdListener(listener);
        // Adding the request to requests keeps it reachable until the test ends.
        requests.add(request);
        return request;
    }

    /** How many analytics events were logged with this name and first parameter. */
    static long logged(String event) {
        // Matching is by prefix, so logged("failAd") counts every failAd line whatever follows it.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith(event)).count();
    }

    private static AdTesting.Recorder await(AdTesting.Recorder recorder) throws InterruptedException {
        // 8 s is longer than the longest deadline used in these tests, 5 s.
        waitFor(() -> !recorder.events.isEmpty(), 8000);
        return recorder;
    }

    /** Loads a native ad from one Facebook placement and waits for the outcome. */
    private AdTesting.Recorder loadFacebookNative(String placementId, String placementKey) throws InterruptedException {
        AdTesting.Recorder recorder = new AdTesting.Recorder();
        // Primary delay 1 s and deadline 3 s: a primary ad is expected before the delay runs out.
        NativeAdRequest request = request(MediaType.NATIVE, 1000, 3000, recorder);
        request.addFacebookNative(placementId, placementKey);
        request.loadAd();
        return await(recorder);
    }

    @Test
    public void primaryNetworkAdIsServedAtOnceWithItsContent() throws Exception {
        AdTesting.Recorder recorder = loadFacebookNative("fb-1", "button");
        assertEquals(Arrays.asList("loaded Facebook"), recorder.events);
        // Under the defaults Facebook is primary, so its ad is delivered as soon as it arrives,
        // before the 1 s primary delay.
        assertTrue(recorder.elapsed < 1000);
        assertEquals("Facebook ad fb-1", recorder.response.Title());
        assertEquals("Open", recorder.response.ButtonStr());
        assertTrue(recorder.response.IconURL().contains("fb-1"));
        // This single load logged exactly one request event and one receive event.
        assertEquals(1, logged("requestAd mediated=Facebook"));
        assertEquals(1, logged("receiveAd mediated=Facebook"));

        // A request without a media type asks its own native networks.
        AdTesting.Recorder untyped = new AdTesting.Recorder();
        NativeAdRequest request = request(null, 1000, 3000, untyped);
        request.addFacebookNative("fb-2", "button");
        request.loadAd();
        assertEquals("Facebook ad fb-2", await(untyped).response.Title());
    }

    @Test
    public void aPrimaryAdTakenWhileTheDeadlinePassesIsNotServedAfterTheTimeout() throws Exception {
        // The primary check of the arriving ad is slow: the deadline passes during it.
        Mediated slow = new Mediated("ADMOB") {
            @Override
            public boolean isPrimary(MediatedName name) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.isPrimary(name);
            }
        };
        // RemoteConfig keeps its mediation settings in a private field, so reflection swaps the
        // slow one into the live instance.
        Field mediated = RemoteConfig.class.getDeclaredField("mediated");
        mediated.setAccessible(true);
        mediated.set(RemoteConfig.getInstance(), slow);
        Monkey.getInstance().getNativeMediatedAdViews().add(new AdMobNativeAdapter("admob-1", "native"));
        AdTesting.Recorder recorder = new AdTesting.Recorder();
        request(MediaType.NATIVE, 200, 300, recorder).loadAd();
        await(recorder);
        // The looper is idled once more after the first event, so a success posted after the
        // timeout would add a second event and fail the check below.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("failed ALL_MEDIATED_TIMEOUT"), recorder.events);
    }

    @Test
    public void secondTierWinsAtTheFirstPollOverOtherReceivedAds() throws Exception {
        // The defaults name FACEBOOK primary and ADMOB second; DuAd is neither.
        Monkey.getInstance().getNativeMediatedAdViews().add(new DuNativeAdapter(5));
        // Both networks answer; DuAd is listed first, yet AdMob wins as second tier.
        Monkey.getInstance().getNativeMediatedAdViews().add(new AdMobNativeAdapter("admob-1", "native"));
        AdTesting.Recorder second = new AdTesting.Recorder();
        request(MediaType.NATIVE, 300, 4000, second).loadAd();
        await(second);
        assertEquals(Arrays.asList("loaded AdMob"), second.events);
        // The ad is taken at a poll after the 300 ms primary delay, not at the 4 s deadline.
        assertTrue(second.elapsed >= 300 && second.elapsed < 4000);

        // Without one, a received ad still wins at the first poll, not at the deadline.
        Monkey.getInstance().getNativeMediatedAdViews().removeLast();
        AdTesting.Recorder other = new AdTesting.Recorder();
        request(MediaType.NATIVE, 300, 4000, other).loadAd();
        await(other);
        assertEquals(Arrays.asList("loaded DuAdNetwork"), other.events);
        assertTrue(other.elapsed >= 300 && other.elapsed < 4000);
    }

    @Test
    public void failsEarlyWhenEveryNetworkFailedAndTimesOutWhenNoneAnswered() throws Exception {
        AdTesting.Recorder timeout = new AdTesting.Recorder();
        // No networks are registered, so the 500 ms deadline ends the load with the timeout.
        request(MediaType.NATIVE, 100, 500, timeout).loadAd();
        await(timeout);
        assertEquals(Arrays.asList("failed ALL_MEDIATED_TIMEOUT"), timeout.events);

        // Both networks fail: DuAd with id 0 and AdMob with an empty placement id.
        Monkey.getInstance().getNativeMediatedAdViews().add(new DuNativeAdapter(0));
        Monkey.getInstance().getNativeMediatedAdViews().add(new AdMobNativeAdapter("", "native"));
        AdTesting.Recorder failed = new AdTesting.Recorder();
        request(MediaType.NATIVE, 200, 4000, failed).loadAd();
        await(failed);
        // The first failure is reported: DuAd's, requested first.
        assertEquals(Arrays.asList("failed MEDIATED_SDK_UNTYPE_ERROR"), failed.events);
        assertEquals(MediatedName.DuAdNetwork, failed.response.getMediated());
        // Once every network has failed, the request ends before its 4 s deadline.
        assertTrue(failed.elapsed < 4000);
        // Each of the two failing networks logs one failAd event.
        assertEquals(2, logged("failAd"));
    }

    @Test
    public void aListedNetworkIsRequestedOnceAndFacebookOnlyWhenPrimary() throws Exception {
        AdTesting.Recorder recorder = new AdTesting.Recorder();
        NativeAdRequest request = request(MediaType.NATIVE, 3000, 5000, recorder);
        request.addFacebookNative("fb-1", "button");
        // Two Facebook placements are listed, yet only one Facebook request is logged.
        request.addFacebookNative("fb-2", "button");
        request.loadAd();
        await(recorder);
        assertEquals(1, logged("requestAd mediated=Facebook"));

        // This database JSON makes ADMOB primary, so the listed Facebook placement is not
        // requested.
        AdTesting.reset("{\"com_alvaza_selfie_pro\": {\"mediated\": {\"primary\": \"ADMOB\", \"second\": \"DUADNETWORK\"}}}");
        AdTesting.Recorder notPrimary = new AdTesting.Recorder();
        request = request(MediaType.NATIVE, 100, 500, notPrimary);
        request.addFacebookNative("fb-1", "button");
        request.loadAd();
        await(notPrimary);
        // With no network asked, the 500 ms deadline ends the load, and the Facebook request count
        // stays at one.
        assertEquals(Arrays.asList("failed ALL_MEDIATED_TIMEOUT"), notPrimary.events);
        assertEquals(1, logged("requestAd mediated=Facebook"));
    }

    @Test
    public void aRemotePlacementIdOverridesTheDefaultAndShutdownSwitchesTheNetworkOff() throws Exception {
        // The remote settings give button its own Facebook id and give banner the SHUTDOWN value;
        // other has no entry and keeps the default id.
        AdTesting.reset("{\"com_alvaza_selfie_pro\": {\"mediated\": {\"primary\": \"FACEBOOK\"}, \"ad_placements\": {\"ad_placementids\": "
                + "{\"button\": {\"Facebook\": \"remote-fb\"}, \"banner\": {\"Facebook\": \"SHUTDOWN\"}}}}}");
        String[] expected = {"Facebook ad remote-fb", "failed SHUTDOWN", "Facebook ad default-fb"};
        String[] keys = {"button", "banner", "other"};
        for (int i = 0; i < keys.length; i++) {
            AdTesting.Recorder recorder = loadFacebookNative("default-fb", keys[i]);
            String outcome = recorder.events.get(0);
            // A loaded ad is compared by its title, which carries the placement id actually used;
            // a failure is compared by its event text.
            assertEquals(expected[i], outcome.startsWith("loaded") ? recorder.response.Title() : outcome);
        }
    }

    @Test
    public void preloadedAdIsServedFromTheCacheUntilDisplayedOrExpired() throws Exception {
        AdTesting.Recorder cachedLoad = new AdTesting.Recorder();
        NativeAdRequest request = request(MediaType.NATIVE, 3000, 5000, cachedLoad);
        request.addFacebookNative("fb-1", "button");
        // preload fills Monkey's cache without calling the listener, as the empty events check
        // confirms.
        request.preload();
        // The cache key is built from the network, the media type and the placement id.
        String key = Monkey.buildCacheKey(MediatedName.Facebook, MediaType.NATIVE, "fb-1");
        waitFor(() -> Monkey.getInstance().getCache(key) != null, 3000);
        assertTrue(cachedLoad.events.isEmpty());

        AdResponse cached = Monkey.getInstance().getCache(key);
        request.loadAd();
        // The load is served from the cache: the same object comes back, no new Facebook request
        // is logged, and one cahceHit event is logged.
        assertSame(cached, await(cachedLoad).response);
        assertEquals(1, logged("requestAd mediated=Facebook"));
        assertEquals(1, logged("cahceHit"));

        // Registering a view marks the cached ad as displayed, so the next load has to fetch a
        // fresh one.
        cached.registerView(new View(context));
        AdTesting.Recorder afterDisplay = new AdTesting.Recorder();
        request.setAdListener(afterDisplay);
        request.loadAd();
        AdResponse fresh = await(afterDisplay).response;
        assertNotSame(cached, fresh);
        assertEquals(2, logged("requestAd mediated=Facebook"));

        // The fresh ad sits in the cache, undisplayed, until its lifetime has passed.
        assertSame(fresh, Monkey.getInstance().getCache(key));
        // Advancing the main looper by two hours passes the cached ad's lifetime, so the next load
        // fetches again and the request count reaches three.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(2));
        AdTesting.Recorder afterExpiry = new AdTesting.Recorder();
        request.setAdListener(afterExpiry);
        request.loadAd();
        assertNotSame(fresh, await(afterExpiry).response);
        assertEquals(3, logged("requestAd mediated=Facebook"));
    }

    @Test
    public void interstitialIsShownAndItsDismissalReachesTheListener() throws Exception {
        for (String primary : new String[] {"FACEBOOK", "ADMOB"}) {
            // Each run makes one network primary, and reset between runs clears the cache and the
            // singletons.
            AdTesting.reset("{\"com_alvaza_selfie_pro\": {\"mediated\": {\"primary\": \"" + primary + "\"}}}");
            AdTesting.Recorder recorder = new AdTesting.Recorder() {
                @Override
                public void onAdLoaded(AdResponse adResponse) {
                    super.onAdLoaded(adResponse);
                    // The recorder shows the interstitial as soon as it loads, which opens a
                    // dialog.
                    adResponse.show();
                }
            };
            NativeAdRequest request = request(MediaType.INTERSTITIAL, 3000, 5000, recorder);
            // Both interstitial networks are listed, so the check at the end shows that the
            // primary one won.
            request.addFacebookInterstitial("fb-int", "open_ins");
            request.addAdMobInterstitial("admob-int", "open_ins");
            request.loadAd();
            await(recorder);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());

            // Dismissing the dialog reaches the listener as a collapsed event.
            dialog.dismiss();
            waitFor(() -> recorder.events.contains("collapsed"), 2000);
            // The network name is upper-cased before it is compared, so Facebook becomes FACEBOOK
            // to match the primary setting.
            assertEquals(primary, recorder.response.getMediated().toString().toUpperCase());
        }
    }

    @Test
    public void tapOnARegisteredViewReachesTheListener() throws Exception {
        AdTesting.Recorder recorder = loadFacebookNative("fb-1", "button");

        Button button = new Button(context);
        // fbRegisterViewList registers the button as the ad's clickable view and marks the
        // response as displayed.
        recorder.response.fbRegisterViewList(new FrameLayout(context), Collections.<View>singletonList(button));
        assertTrue(recorder.response.isDisplayed());
        button.performClick();
        // The click reaches the listener asynchronously, and exactly one clickAd event is logged
        // for it.
        waitFor(() -> recorder.events.contains("clicked Facebook"), 2000);
        assertEquals(1, logged("clickAd mediated=Facebook"));
    }
}
