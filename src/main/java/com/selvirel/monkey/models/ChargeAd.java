package com.selvirel.monkey.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Firebase-mapped model of the charge-ad configuration; the SDK reads none of its fields.
 */
@IgnoreExtraProperties
public class ChargeAd {
    public ChargeAd() {
    }
}
