/*
 * Both launchers go through run(), which waits in real time as well as in Robolectric's
 * main-looper time, so work off the main thread has time to finish and whatever it posts to the
 * main looper then runs. The output is a tree of visible views, two spaces deeper per level.
 */
package com.alvaza.selfie.pro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the programs under Robolectric, their host here (see README): builds the activity inside
 * TheApplication through create, start and resume, lets the ad loaders' timers run out, and prints
 * the shown views with the log. Run with -Dtest=Start#selfieApp or -Dtest=Start#sdkDemo.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The permissions are granted before the activity is built, so the start screen opens without
     * asking for them.
     */
    @Test
    public void selfieApp() throws Exception {
        // The user allows what the app asks for.
        shadowOf(TheApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        run(com.alvaza.selfie.pro.ui.MainActivity.class, 11000);
    }

    @Test
    public void sdkDemo() throws Exception {
        run(com.selvirel.monkey.ui.MainActivity.class, 11000);
    }

    private static void run(Class<? extends Activity> activityClass, long millis) throws Exception {
        // Sends android.util.Log output to standard output, interleaved with the printed view
        // tree.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        // With millis 11000 the loop runs 110 times, for about 11 s of real time and 11 s of
        // looper time.
        for (long waited = 0; waited < millis; waited += 100) {
            Thread.sleep(100);
            // Runs the main-looper tasks that fall due within the next 100 ms, including those
            // posted during the sleep.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("=== " + activityClass.getName() + " shows:");
        print(activity.getWindow().getDecorView(), "");
        // Null when no dialog was ever shown; a dialog that was dismissed is still returned, hence
        // the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== over it, a dialog shows:");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        // Skips a view that is GONE or INVISIBLE, together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        // A Button is a TextView, so buttons print their label, for example: Button
        // #button_ad_action "Open".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
