/*
 * Exercises the banner and interstitial ad views, which load through the SDK's timed loader, and
 * the SDK's demo activity. Each test starts from AdTesting.reset(null), so Monkey is empty and
 * RemoteConfig holds its defaults; tests then register networks on Monkey before loading. The load
 * helper sets a primary delay and a 100 ms poll period on the view's own request parameters, waits
 * for the first listener event and checks that the event belongs to that view. Timing checks
 * compare the recorder's elapsed time with the delays and view arguments passed in.
 */
package com.selvirel.monkey;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.selvirel.monkey.admob.AdMobNativeAdapter;
import com.selvirel.monkey.facebook.FacebookNativeAdapter;
import com.selvirel.monkey.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import static com.selvirel.monkey.AdTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The ad views through TimedAdLoader, and the SDK's demo screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resetting before each test clears the Monkey and RemoteConfig singletons, so networks
        // added by one test never reach the next.
        AdTesting.reset(null);
    }

    /**
     * The primary delay goes into the view's request parameters before loadAd; the time limit
     * comes from the view's constructor argument.
     */
    private static AdTesting.Recorder load(AdView view, long primaryDelay) throws InterruptedException {
        AdTesting.Recorder recorder = new AdTesting.Recorder();
        view.getRequestParamete().setPrimaryDelay(primaryDelay);
        view.getRequestParamete().setPeriod(100L);
        view.setAdListener(recorder);
        view.loadAd();
        // The 8 s wait is longer than any view time limit used here, the largest being 5000 ms.
        waitFor(() -> !recorder.events.isEmpty(), 8000);
        // The recorder keeps the view passed to its AdView callbacks, so this confirms the event
        // came for this view.
        assertSame(view, recorder.adView);
        return recorder;
    }

    @Test
    public void adViewsAreServedByDuAdsPlacementOrFail() throws Exception {
        // DuAd is neither primary nor second tier: its ad wins at the deadline.
        Monkey.initSwipe(application, 148351);
        BannerAdView bannerView = new BannerAdView(application, 800);
        AdTesting.Recorder banner = load(bannerView, 100);
        assertEquals(Arrays.asList("loaded"), banner.events);
        // elapsed runs from the recorder's creation to its first event, so a loaded event at 800
        // ms or later shows the ad was held until the time limit.
        assertTrue(banner.elapsed >= 800);
        // A later load replaces the banner that the view shows.
        load(bannerView, 100);
        // After two successful loads the view holds exactly one child, so the new banner replaced
        // the old one rather than being added beside it.
        assertEquals(1, bannerView.getChildCount());
        // The interstitial view is served by the same DuAd setup.
        assertEquals(Arrays.asList("loaded"), load(new InterstitialAdView(application), 100).events);

        // With id 0 DuAd fails, and as the only network its failure ends the load before 5000 ms.
        Monkey.initSwipe(application, 0);
        BannerAdView failedView = new BannerAdView(application, 5000);
        AdTesting.Recorder failed = load(failedView, 100);
        assertEquals(Arrays.asList("failed MEDIATED_SDK_UNTYPE_ERROR"), failed.events);
        assertTrue(failed.elapsed < 5000);
        // A failed load adds nothing to the view.
        assertEquals(0, failedView.getChildCount());
    }

    @Test
    public void primaryWinsAtOnceSecondTierAtAPollAndNoneTimesOut() throws Exception {
        // No network is registered after reset, so nothing answers and the 500 ms limit ends the
        // load with a timeout.
        AdTesting.Recorder none = load(new BannerAdView(application, 500), 100);
        assertEquals(Arrays.asList("failed ALL_MEDIATED_TIMEOUT"), none.events);

        // AdMob is second tier under the defaults, so its ad is taken at a poll after the 300 ms
        // primary delay rather than at 5000 ms.
        Monkey.getInstance().getBannerMediatedAdViews().add(new AdMobNativeAdapter("admob-1", "banner"));
        AdTesting.Recorder second = load(new BannerAdView(application, 5000), 300);
        assertTrue(second.elapsed >= 300 && second.elapsed < 5000);

        // Facebook is primary, so its ad is served before the 3 s primary delay runs out, even
        // though the AdMob adapter added earlier is still registered.
        Monkey.getInstance().getBannerMediatedAdViews().add(new FacebookNativeAdapter("fb-1", "banner"));
        AdTesting.Recorder primary = load(new BannerAdView(application, 5000), 3000);
        assertTrue(primary.elapsed < 3000);
    }

    @Test
    public void demoScreenLoadsABannerAndAnInterstitial() throws Exception {
        Activity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout banner = demo.findViewById(R.id.banner);
        RelativeLayout imp = demo.findViewById(R.id.imp);
        // setup inflates the demo layout, which puts a banner view and an interstitial view into
        // their containers.
        assertTrue(banner.getChildAt(0) instanceof BannerAdView);
        assertTrue(imp.getChildAt(0) instanceof InterstitialAdView);
        // The demo's listeners log each outcome; the banner's deadline is 10 s.
        waitFor(() -> !ShadowLog.getLogsForTag("CloudMobiSIntestitial").isEmpty()
                && !ShadowLog.getLogsForTag("~~~~~~~~~~~~~~~~~~").isEmpty(), 12000);
        // The banner shows DuAd's title and call-to-action; the interstitial opens DuAd's own.
        ArrayList<View> shown = new ArrayList<>();
        // The same list collects matches from all three searches, so the count of three expects
        // one view for each of the texts searched.
        banner.findViewsWithText(shown, "DuAd 148351", View.FIND_VIEWS_WITH_TEXT);
        banner.findViewsWithText(shown, "Install", View.FIND_VIEWS_WITH_TEXT);
        // The interstitial appears as a dialog, so the latest dialog Robolectric tracked is taken
        // and its decor view is searched.
        Dialog interstitial = ShadowDialog.getLatestDialog();
        interstitial.getWindow().getDecorView().findViewsWithText(shown, "DuAd interstitial 148351",
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(3, shown.size());
        // The interstitial dialog is still open after all the waits.
        assertTrue(interstitial.isShowing());
    }
}
