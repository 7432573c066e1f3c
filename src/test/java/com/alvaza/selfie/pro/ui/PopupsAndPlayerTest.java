/*
 * Checks two popups and a video player from the app's UI package under Robolectric. The
 * interstitial popup is shown on an activity's decor view and closes when its ad view is tapped.
 * The native popup is built from an ad response that a real NativeAdRequest delivers and that the
 * test stores in TheApplication first, so the load has to finish before the popup is made. The
 * player test steps through prepare, pause, resume, stop and release, and idles the main looper
 * wherever playback starts only after preparation finishes.
 */
package com.alvaza.selfie.pro.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvaza.selfie.pro.R;
import com.alvaza.selfie.pro.TheApplication;
import com.facebook.ads.AdChoicesView;
import com.selvirel.monkey.AdTesting;
import com.selvirel.monkey.MediaType;
import com.selvirel.monkey.NativeAdRequest;
import com.selvirel.monkey.RequestParamete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static com.selvirel.monkey.AdTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two popups and the video player.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupsAndPlayerTest {

    @Test
    public void interstitialPopupIsDismissedByATapOnItsAd() {
        // setup() takes the activity through create, start and resume, so its window and decor
        // view exist before a popup is anchored to them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialPopup popup = new InterstitialPopup(activity);
        popup.show(activity.getWindow().getDecorView());
        assertTrue(popup.isShowing());
        // No dismiss call is made: a click on the ad view alone has to close the popup.
        popup.getAdView().performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void nativeAdPopupShowsTheApplicationsAdAndRegistersItsViews() throws Exception {
        // Null means no realtime database file, so RemoteConfig holds only its bundled defaults
        // and Monkey starts empty.
        AdTesting.reset(null);
        AdTesting.Recorder recorder = new AdTesting.Recorder();
        RequestParamete paramete = new RequestParamete();
        paramete.setMediaType(MediaType.NATIVE);
        NativeAdRequest request = new NativeAdRequest(TheApplication.getInstance());
        request.setRequestParamete(paramete);
        // This Facebook placement is the request's only network, and the title asserted below
        // carries its id.
        request.addFacebookNative("fb-popup", "popup");
        request.setAdListener(recorder);
        request.loadAd();
        // Loading runs on real-time timers, so waitFor sleeps and idles the main looper in 10 ms
        // steps until a response arrives, and fails with "timed out" after 5 s.
        waitFor(() -> recorder.response != null, 5000);
        // The popup reads its ad from the application, so the response has to be stored here
        // before the popup is built.
        TheApplication.getInstance().setAdResponse(recorder.response);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdPopup popup = new NativeAdPopup(activity);
        // The content view is already filled when the constructor returns, before show is called.
        View content = popup.getContentView();
        TextView title = content.findViewById(R.id.native_ad_title);
        assertEquals("Facebook ad fb-popup", title.getText().toString());
        assertEquals("Open", ((TextView) content.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        // The first child of the ad choices container has to be the Facebook AdChoicesView.
        assertTrue(((ViewGroup) content.findViewById(R.id.ad_choices_container)).getChildAt(0) instanceof AdChoicesView);
        // Building the popup registers the ad's views, which marks the response as displayed.
        assertTrue(recorder.response.isDisplayed());
        title.performClick();
        // The click reaches the request's listener asynchronously, so the test waits for the
        // recorder's event instead of checking at once.
        waitFor(() -> recorder.events.contains("clicked Facebook"), 2000);

        popup.show(activity.getWindow().getDecorView());
        assertTrue(popup.isShowing());
        popup.getAdView().performClick();
        assertFalse(popup.isShowing());

        // An ad without images (empty URLs read at run time) fills the popup too.
        recorder.response.setImageURL(new String());
        recorder.response.setIconURL(new String());
        // A new popup is built so that the changed URLs are read again, and its title still comes
        // from the same response.
        title = new NativeAdPopup(activity).getContentView().findViewById(R.id.native_ad_title);
        assertEquals("Facebook ad fb-popup", title.getText().toString());
    }

    @Test
    public void videoPlayerPlaysByItselfAndFollowsItsStates() {
        VideoPlayer player = new VideoPlayer();
        player.initPlayer();
        player.setVideoPath("/sdcard/clip.mp4");
        player.setSurface2(null);
        // prepare only starts preparation, so the player is not yet playing at this point.
        player.prepare();
        assertFalse(player.getPlayer().isPlaying());
        // Idling runs the pending completion on the main looper, and the player then starts by
        // itself with no start call.
        shadowOf(getMainLooper()).idle();
        assertTrue(player.getPlayer().isPlaying());

        player.pause();
        assertFalse(player.getPlayer().isPlaying());
        player.resume();
        assertTrue(player.getPlayer().isPlaying());
        player.stop();
        assertFalse(player.getPlayer().isPlaying());
        // Stopped, it plays again only once prepared again.
        player.resume();
        // After stop, resume alone leaves the player stopped.
        assertFalse(player.getPlayer().isPlaying());
        // A second prepare followed by idling brings playback back without building a new
        // VideoPlayer.
        player.prepare();
        shadowOf(getMainLooper()).idle();
        assertTrue(player.getPlayer().isPlaying());

        // After release, getPlayer returns null.
        player.release();
        assertNull(player.getPlayer());
    }
}
