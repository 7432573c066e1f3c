package com.selvirel.monkey;

import java.util.Locale;

/**
 * Keeps the changeable fields of SdkConfig up to date.
 */
public class SdkStatus {
    public static void refresh() {
        SdkConfig.getInstance().countryCode = Locale.getDefault().getCountry();
    }
}
