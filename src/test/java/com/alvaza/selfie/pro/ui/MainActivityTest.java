/*
 * Robolectric tests of MainActivity and of the screens it opens. A test builds the activity
 * through start(), then acts through clicks, faked permission answers, shadow cameras, a fake
 * gallery provider or waits for ad views. The camera and choose tests take the intent that
 * MainActivity started and build the next activity from it, so they also cover
 * CameraPreviewActivity and EditActivity.
 */
package com.alvaza.selfie.pro.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.selfie.pro.R;
import com.facebook.ads.AdChoicesView;
import com.selvirel.monkey.AdTesting;
import com.selvirel.monkey.MediaType;
import com.selvirel.monkey.MediatedName;
import com.selvirel.monkey.Monkey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import static com.selvirel.monkey.AdTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen, its permission, the pile, Take and Choose, and its three ads.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The order matters: answer() pairs each result with a name by index, and the first test
     * compares the requested list in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /** assets/preset.config lists four covers, shown three times over. */
    private static final int PILE_SIZE = 3 * 4;

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AdTesting.reset(null);
    }

    /**
     * With granted false the permissions stay ungranted, and setup() runs through resume, so by
     * the time start returns MainActivity has already asked for them.
     */
    private ActivityController<MainActivity> start(boolean granted) {
        if (granted) {
            shadowOf(application).grantPermissions(PERMISSIONS);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startScreenIsFullScreenPortraitWithThePileWhenCameraIsGranted() {
        MainActivity activity = start(true).get();
        // FLAG_FULLSCREEN is one bit of the window flags, so it is masked out rather than compared
        // with equals.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.getSupportActionBar().isShowing());
        // PileLayout adds one child per adapter item: 3 × 4 = 12.
        assertEquals(PILE_SIZE, ((ViewGroup) activity.findViewById(R.id.pileLayout)).getChildCount());
    }

    /** The user's answer to the permission request, handed back as the framework does. */
    private static void answer(Activity activity, int requestCode, int result) {
        // There is one result per permission, all the same answer, matching the three names in
        // PERMISSIONS.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result, result, result});
        // A result delivered under this who-string is routed by Activity to
        // onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode,
                Activity.RESULT_OK, data);
    }

    @Test
    public void startScreenAsksAgainWithAToastUntilThePermissionsAreGranted() {
        MainActivity activity = start(false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        ViewGroup pile = activity.findViewById(R.id.pileLayout);
        // Nothing is piled while the permissions are missing.
        assertEquals(0, pile.getChildCount());

        // Refused with "don't ask again": a toast, and no request that would be refused at once.
        answer(activity, request.requestCode, PackageManager.PERMISSION_DENIED);
        assertEquals("the permission is necessary", ShadowToast.getTextOfLatestToast());
        // The same object means that no new request was made after the refusal.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        // Once the rationale should be shown for the camera, a refusal leads to both a toast and a
        // new request.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(activity, request.requestCode, PackageManager.PERMISSION_DENIED);
        // Two toasts, one for each refusal.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(0, pile.getChildCount());

        // The grant fills the pile in the running activity, without a restart.
        answer(activity, request.requestCode, PackageManager.PERMISSION_GRANTED);
        assertEquals(PILE_SIZE, pile.getChildCount());
    }

    @Test
    public void takeOpensTheFrontCameraPreview() throws Exception {
        MainActivity activity = start(true).get();
        // Robolectric only records the started intent, so the test builds CameraPreviewActivity
        // from it.
        activity.findViewById(R.id.take).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), intent.getComponent().getClassName());

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // The back camera is at id 0 and the front one at id 1, so frontCameraId has to pass over
        // id 0; the assertion expects id 1.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ActivityController<CameraPreviewActivity> preview = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Upright on the portrait screen: the sensor's 270 degrees, mirrored.
        Field camera = CameraPreviewActivity.class.getDeclaredField("camera");
        // The field is private and has no getter, so it is read by reflection.
        camera.setAccessible(true);
        // 90 = (360 - 270) % 360.
        assertEquals(90, shadowOf((Camera) camera.get(preview.get())).getDisplayOrientation());
        // The pause stops and releases the opened camera.
        preview.pause();
    }

    /** The gallery's images: the one row holds the picked image's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself; the test sets the path before
         * the provider is registered.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write operations are empty stubs that ContentProvider requires; the test only
            // queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void chooseHandsThePickedImageToTheEditScreenWhichShowsIt() throws Exception {
        // A real 7 × 5 PNG on disk, so that EditActivity's decode has a file to read.
        File image = File.createTempFile("picked", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = image.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        MainActivity activity = start(true).get();
        activity.findViewById(R.id.choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick as the gallery would, with a content URI that the fake provider
        // resolves to the temp file's path.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The path read from the provider's DATA column reaches EditActivity as the image_path
        // extra.
        assertEquals(image.getPath(), edit.getStringExtra("image_path"));
        EditActivity editActivity = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        // The first child of android.R.id.content is the ImageView that EditActivity passed to
        // setContentView.
        ImageView shown = (ImageView) ((ViewGroup) editActivity.findViewById(android.R.id.content)).getChildAt(0);
        // A width of 7 shows that the decoded bitmap comes from the file written above.
        assertEquals(7, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void buttonAndBannerAdsAreFilledAndShownAndTheInterstitialOpens() throws Exception {
        ActivityController<MainActivity> controller = start(true);
        MainActivity activity = controller.get();
        View buttonAd = activity.findViewById(R.id.button_ad);
        View bannerAd = activity.findViewById(R.id.bottom_banner_ad);
        // Waits up to 8000 ms for both ad views to become visible and for a dialog to appear.
        waitFor(() -> buttonAd.getVisibility() == View.VISIBLE && bannerAd.getVisibility() == View.VISIBLE
                && ShadowDialog.getLatestDialog() != null, 8000);
        // The titles carry the placement ids, which shows that each view was filled from its own
        // placement.
        assertEquals("Facebook ad YOUR_FB_BUTTON_PLACEMENT_ID",
                ((TextView) activity.findViewById(R.id.button_ad_title)).getText().toString());
        assertEquals("Open", ((TextView) activity.findViewById(R.id.button_ad_action)).getText().toString());
        assertTrue(((ViewGroup) activity.findViewById(R.id.button_ad_choose)).getChildAt(0) instanceof AdChoicesView);
        assertEquals("Facebook ad YOUR_FB_BANNER_PLACEMENT_ID",
                ((TextView) activity.findViewById(R.id.bottom_banner_ad_title)).getText().toString());
        ViewGroup bannerChoice = activity.findViewById(R.id.bottom_banner_ad_choice);
        // After the first fill the banner's choice container holds exactly one child.
        assertEquals(1, bannerChoice.getChildCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Every resume fills the banner again, also from an ad without an icon (an empty URL read
        // at run time).
        Monkey.getInstance().getCache(Monkey.buildCacheKey(MediatedName.Facebook, MediaType.NATIVE,
                "YOUR_FB_BANNER_PLACEMENT_ID")).setIconURL(new String());
        // The pause and resume make MainActivity fill the banner again.
        controller.pause().resume();
        // A second child in the choice container shows that the refill ran, even from the ad whose
        // icon URL is empty.
        waitFor(() -> bannerChoice.getChildCount() == 2, 8000);
    }
}
