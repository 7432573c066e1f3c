/*
 * Home screen: it sets up three native-ad requests and asks for camera, storage and audio
 * permissions. Once these are granted, it wires the take and choose buttons and fills a pile
 * layout with cover images read from the preset.config asset. The button and banner requests are
 * preloaded in onCreate and then loaded with listeners that fill views, the banner again on every
 * resume, while the interstitial is shown as soon as it loads. A picked gallery image is resolved
 * to a file path and handed to EditActivity; taking a photo opens CameraPreviewActivity.
 */
package com.alvaza.selfie.pro.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alvaza.selfie.pro.R;
import com.alvaza.selfie.pro.ui.layout.PileLayout;
import com.facebook.ads.AdChoicesView;
import com.selvirel.monkey.AdResponse;
import com.selvirel.monkey.MediaType;
import com.selvirel.monkey.MediatedName;
import com.selvirel.monkey.NativeAdListener;
import com.selvirel.monkey.NativeAdRequest;
import com.selvirel.monkey.RequestParamete;
import com.selvirel.monkey.ResultCode;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in setupPileLayout, which runs only after the camera permission check passes.
     */
    private PileLayout pileLayout;
    /**
     * Filled by loadPresetConfig; the pile adapter reads it by index, so it must be loaded before
     * setupPileLayout sets the adapter.
     */
    private List<PresetItem> presetItems;
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult.
     */
    private static int REQUEST_CAPTURE = 11;
    private static int REQUEST_PICK = 22;
    private NativeAdRequest buttonAdRequest;
    private NativeAdRequest bannerAdRequest;
    private NativeAdRequest interstitialAdRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 隐藏ＡＣＴＩＯＮＢＡＲ
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);


        // Each request gets its own parameter object. Button: 300, 2700, 4000. Banner: the same
        // period and deadline with a primary delay of 3800. Interstitial: 500, 5500, 10000.
        RequestParamete buttonAdParamete = new RequestParamete();
        buttonAdParamete.setMediaType(MediaType.NATIVE);
        buttonAdParamete.setPeriod(300L);
        buttonAdParamete.setPrimaryDelay(2700L);
        buttonAdParamete.setDeadline(4000L);

        buttonAdRequest = new NativeAdRequest(getApplicationContext());
        buttonAdRequest.addFacebookNative("YOUR_FB_BUTTON_PLACEMENT_ID", "button");
        buttonAdRequest.setRequestParamete(buttonAdParamete);
        // 预加载
        buttonAdRequest.preload();

        RequestParamete bannerAdParamete = new RequestParamete();
        bannerAdParamete.setMediaType(MediaType.NATIVE);
        bannerAdParamete.setPeriod(300L);
        bannerAdParamete.setPrimaryDelay(3800L);
        bannerAdParamete.setDeadline(4000L);

        bannerAdRequest = new NativeAdRequest(getApplicationContext());
        bannerAdRequest.addFacebookNative("YOUR_FB_BANNER_PLACEMENT_ID", "banner");
        bannerAdRequest.setRequestParamete(bannerAdParamete);
        // 预加载
        bannerAdRequest.preload();

        // Returns true at once when the camera permission is already held or the platform is below
        // Android M. Otherwise a request is started and setupViews runs later from
        // onRequestPermissionsResult.
        if (ensurePermission(Manifest.permission.CAMERA, 233)) {
            setupViews();
        }

        RequestParamete adParamete = new RequestParamete();
        adParamete.setMediaType(MediaType.INTERSTITIAL);
        adParamete.setPeriod(500L);
        adParamete.setPrimaryDelay(5500L);
        adParamete.setDeadline(10000L);

        interstitialAdRequest = new NativeAdRequest(getApplicationContext());
        interstitialAdRequest.setRequestParamete(adParamete);
        // A Facebook and an AdMob interstitial are added to one request, so onAdLoaded receives
        // whichever response that request delivers.
        interstitialAdRequest.addFacebookInterstitial("YOUR_FB_INTERSTITIAL_PLACEMENT_ID", "open_ins");
        interstitialAdRequest.addAdMobInterstitial("YOUR_ADMOB_INTERSTITIAL_UNIT_ID", "open_ins");

        interstitialAdRequest.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(AdResponse adResponse) {
                // Shows the interstitial the moment it arrives; failures and the other events are
                // ignored.
                adResponse.show();
            }

            @Override
            public void onAdRequestFailed(AdResponse adResponse, ResultCode resultCode, String message) {
            }

            @Override
            public void onAdExpanded() {
            }

            @Override
            public void onAdCollapsed() {
            }

            @Override
            public void onAdClicked(AdResponse adResponse) {

            }
        });
        // Loaded only after the listener is set, so the load result reaches the callback above.
        interstitialAdRequest.loadAd();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the banner request gets
        // a fresh listener and a new load each time the screen comes back.
        loadBannerAd();
    }

    /**
     * Called once permissions allow, either directly from onCreate or from the permission
     * callback.
     */
    private void setupViews() {
        bindClick(R.id.take, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, CameraPreviewActivity.class));
            }
        });

        bindClick(R.id.choose, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK);
            }
        });

        // The preset list must be read before setupPileLayout, because the adapter's item count
        // and cover URLs come from it.
        loadButtonAd();
        loadPresetConfig();
        setupPileLayout();

    }

    public void setupPileLayout() {
        pileLayout = findViewById(R.id.pileLayout);
        pileLayout.setAdapter(new PileLayout.Adapter() {
            @Override
            public int getLayoutId() {
                return R.layout.main_item_view;
            }

            @Override
            public void bindView(View view, int dataIndex) {
                // The holder is cached in the view's tag, so findViewById runs only the first time
                // a given item view is bound.
                ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
                if (viewHolder == null) {
                    viewHolder = new ItemViewHolder();
                    viewHolder.imageView = view.findViewById(R.id.imageView);
                    view.setTag(viewHolder);
                }

                // Glide loads the cover URL of the preset at this data index into the cached image
                // view.
                Glide.with(MainActivity.this).load(presetItems.get(dataIndex).getCoverImageUrl()).into(viewHolder.imageView);
            }

            @Override
            public int getItemCount() {
                // Because loadPresetConfig copies the list three times, 4 presets in the asset
                // give 12 items here.
                return presetItems.size();
            }

            @Override
            public void displaying(int dataIndex) {

            }

            @Override
            public void onItemClick(View view, int dataIndex) {
                super.onItemClick(view, dataIndex);

            }
        });
    }

    /**
     * Builds a fresh list on each call, so a second call replaces the earlier items rather than
     * adding to them.
     */
    private void loadPresetConfig() {
        presetItems = new ArrayList<>();
        try (InputStream in = getAssets().open("preset.config")) {
            // The buffer is sized from available() and filled by a single read before the bytes
            // are decoded as UTF-8.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            String json = new String(buffer, "UTF-8");
            // Presets come from the "result" array of the top-level object; when that key is
            // absent or not an array, the list stays empty.
            JSONArray arr = new JSONObject(json).optJSONArray("result");
            if (arr != null) {
                int count = arr.length();
                // The preset list is added three times over
                for (int x = 0; x < 3; ++x) {
                    // Item i of pass x lands at index x*count + i; with count 4, the second copy
                    // of item 0 sits at index 4.
                    for (int i = 0; i < count; ++i) {
                        JSONObject item = arr.getJSONObject(i);
                        PresetItem presetItem = new PresetItem(item);
                        presetItems.add(presetItem);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the banner request's listener and starts a load each time it is called.
     */
    private void loadBannerAd() {

        bannerAdRequest.setAdListener(new NativeAdListener() {


            @Override
            public void onAdLoaded(AdResponse adResponse) {
                Log.d("ButtonAd", "~~~~~~~~~~~~~~~~~~~~onload~~~~~~~~~~~~~~~~~~~~~~~~`");
                Button adButton = findViewById(R.id.bottom_banner_ad_button);
                ImageView icon = findViewById(R.id.bottom_banner_ad_content_icon);
                TextView title = findViewById(R.id.bottom_banner_ad_title);
                RelativeLayout outer = findViewById(R.id.bottom_banner_ad_choice);
                RelativeLayout ad = findViewById(R.id.bottom_banner_ad);

                // Title and call-to-action text fill the bottom banner; the icon is loaded only
                // when its URL is non-empty.
                title.setText(adResponse.Title());
                adButton.setText(adResponse.ButtonStr());

                if (!TextUtils.isEmpty(adResponse.IconURL())) {
                    Picasso.with(getApplicationContext()).load(adResponse.IconURL()).into(icon);
                }

                // For Facebook responses, an AdChoices view goes into the choice container and the
                // title and button are registered against the banner layout. Other networks
                // register only the button.
                if (adResponse.getMediated() == MediatedName.Facebook) {

                    AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), adResponse.getFbNativeAd(), true);
                    outer.addView(adChoicesView);
                    List<View> views = new ArrayList<>();
                    views.add(title);
                    views.add(adButton);
                    adResponse.fbRegisterViewList(ad, views);
                } else {
                    adResponse.registerView(adButton);
                }
                // The banner becomes visible only after it has been filled and registered.
                ad.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdRequestFailed(AdResponse adResponse, ResultCode resultCode, String message) {

            }

            @Override
            public void onAdExpanded() {

            }

            @Override
            public void onAdCollapsed() {

            }

            @Override
            public void onAdClicked(AdResponse adResponse) {

            }
        });
        bannerAdRequest.loadAd();
    }

    /**
     * Same flow as the banner, but it fills the button-ad views and registers the whole layout for
     * non-Facebook networks.
     */
    private void loadButtonAd() {

        buttonAdRequest.setAdListener(new NativeAdListener() {

            @Override
            public void onAdLoaded(AdResponse adResponse) {
                Log.d("ButtonAd", "~~~~~~~~~~~~~~~~~~~~onload~~~~~~~~~~~~~~~~~~~~~~~~`");
                RelativeLayout adRelativeLayout = findViewById(R.id.button_ad);
                ImageView icon = findViewById(R.id.button_ad_icon);
                TextView title = findViewById(R.id.button_ad_title);
                TextView action = findViewById(R.id.button_ad_action);
                RelativeLayout chooseLayout = findViewById(R.id.button_ad_choose);
                title.setText(adResponse.Title());
                action.setText(adResponse.ButtonStr());

                try {
                    if (!TextUtils.isEmpty(adResponse.IconURL())) {
                        Picasso.with(getApplicationContext()).load(adResponse.IconURL()).into(icon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If starting the icon load throws, the callback ends here: nothing is
                    // registered and the ad layout is not made visible.
                    return;
                }

                // Facebook registration covers the title, icon and action text, with the AdChoices
                // view added to the choose container.
                if (adResponse.getMediated() == MediatedName.Facebook) {

                    AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), adResponse.getFbNativeAd(), true);
                    chooseLayout.addView(adChoicesView);
                    List<View> views = new ArrayList<>();
                    views.add(title);
                    views.add(icon);
                    views.add(action);
                    adResponse.fbRegisterViewList(adRelativeLayout, views);
                } else {
                    adResponse.registerView(adRelativeLayout);
                }
                // Selecting the title lets a TextView set to marquee ellipsizing scroll its text.
                title.setSelected(true);
                adRelativeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdRequestFailed(AdResponse adResponse, ResultCode resultCode, String message) {

            }

            @Override
            public void onAdExpanded() {

            }

            @Override
            public void onAdCollapsed() {

            }

            @Override
            public void onAdClicked(AdResponse adResponse) {

            }
        });
        buttonAdRequest.loadAd();
    }


    /**
     * resId must name a Button in the activity layout, since the result is assigned to a Button.
     */
    private void bindClick(int resId, View.OnClickListener listener) {
        Button button = findViewById(resId);
        button.setOnClickListener(listener);
    }

    /**
     * Checks only the given permission, but when it is missing the request also includes storage
     * and audio, so all three are asked in one dialog. Returns false whenever a request is
     * started; the answer then arrives in onRequestPermissionsResult under requestCode.
     */
    private boolean ensurePermission(String permission, int requestCode) {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //如果没有权限
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    permission) != PackageManager.PERMISSION_GRANTED) {

                // Both branches send the same request; when the system says a rationale is due, a
                // toast explaining the need is shown first.
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        permission)) {
                    TastyToast.makeText(MainActivity.this, "the permission is necessary", Toast
                            .LENGTH_SHORT, 1);
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{permission, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, requestCode);
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{permission, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, requestCode);

                }
            } else {
                isGranted = true;
            }

        } else {
            // Below Android M, permissions are granted at install time, so no runtime check is
            // made.
            isGranted = true;
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results follow the order of the request arrays: camera, storage, audio. setupViews runs
        // only when all three are granted; otherwise a toast is shown and the same three are
        // requested again under the same code.
        // They are asked for again only while a refused one still can be: not after "don't ask
        // again", nor after a dismissed request (no results).
        switch (requestCode) {
            case 233: {


                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    setupViews();
                } else {
                    TastyToast.makeText(MainActivity.this, "the permission is necessary", Toast
                            .LENGTH_SHORT, 1);
                    // Example: results {denied, granted, granted} with a camera rationale still
                    // allowed give true, and the request repeats. If the camera was refused with
                    // don't-ask-again, askAgain stays false and setupViews never runs.
                    boolean askAgain = false;
                    for (int i = 0; i < grantResults.length; i++) {
                        askAgain |= grantResults[i] != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissions[i]);
                    }
                    if (askAgain) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, requestCode);
                    }

                }
                break;

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAPTURE) {
                // The capture result carries a thumbnail bitmap in the "data" extra; only its size
                // is logged.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                Log.d("MainActivity", "onActivityResult: " + bitmap.getWidth() + " " + bitmap.getHeight());
            } else if (requestCode == REQUEST_PICK) {
                // The picked content URI is queried for its DATA column to get a file path.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath = null;
                // With several rows, the last row's path wins; with none, null is passed on to
                // EditActivity.
                while (cursor.moveToNext()) {
                    picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                }
                cursor.close();

                Log.d("MainActivity", "onActivityResult: " + picturePath);
                Intent intent = new Intent(this, EditActivity.class);
                // EditActivity receives the path under the "image_path" extra.
                intent.putExtra("image_path", picturePath);
                startActivity(intent);
            }
        }
    }


    class PresetItem {
        /**
         * optString yields an empty string for missing keys, so every field is non-null.
         */
        public PresetItem(JSONObject item) {
            this.country = item.optString("country");
            this.temperature = item.optString("temperature");
            this.coverImageUrl = item.optString("coverImageUrl");
            this.address = item.optString("address");
            this.description = item.optString("description");
            this.time = item.optString("time");
            this.mapImageUrl = item.optString("mapImageUrl");
        }

        private String country;
        private String temperature;
        private String coverImageUrl;
        private String address;
        private String description;
        private String time;
        private String mapImageUrl;

        /**
         * Only the cover URL is read by this activity, for the pile layout's images.
         */
        public String getCoverImageUrl() {
            return coverImageUrl;
        }
    }

    /**
     * Holds the item's image view so that bindView can skip the lookup when the view is bound
     * again.
     */
    class ItemViewHolder {
        ImageView imageView;
    }
}
