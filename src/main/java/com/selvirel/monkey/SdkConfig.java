/*
 * A lazily created singleton holding device facts that are captured once, when it is created,
 * together with public settings that callers fill in afterwards. The fixed facts are manufacturer,
 * model, short time zone name and language; every other public field keeps its default until a
 * caller changes it.
 */
package com.selvirel.monkey;

import android.location.Location;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("unused")
/**
 *  用來儲存用者訊息，如地区，語言..等
 */
public class SdkConfig {

    /**
     * Set on the first getInstance call and never reset.
     */
    private static SdkConfig instance = null;

    public final String sdkVersion;
    public String appId = null;
    public String appVersion = null;
    public String countryCode = null;
    public final String timeZoneName;
    public final String languageCode;
    public String userId = null;
    public boolean testMode = false;
    public boolean debugMode = false;
    public final String manufacturer;
    public final String deviceModel;
    public String carrier = null;
    public boolean limitAdTracking = false;
    public boolean personalized =false;
    public String advertisingId =null;

    public boolean enabled = true;

    public Location location = null;
    public int targetAge = -1;
    public HashMap<String, String> extras = new HashMap<String, String>();

    private HashSet<String> keywordSet = new HashSet<String>();

    private HashSet<String> testDevices = new HashSet<String>();

    private HashSet<String> blockedSet = new HashSet<String>();

    private SdkConfig() {
        sdkVersion = "4.3";
        manufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        // Asks for the daylight-saving short name, whatever the current date.
        timeZoneName = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);
        // Language of the default locale when the instance is created; later locale changes are
        // not picked up.
        languageCode = Locale.getDefault().getLanguage();
    }

    public static SdkConfig getInstance() {
        // The first call creates the instance; later calls return the same object.
        if (instance == null) {
            instance  = new SdkConfig();
            Log.v("Setting", "init");
        }
        return instance;

    }
}
