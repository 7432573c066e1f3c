package com.selvirel.monkey.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Firebase-mapped model of the app-update node; the SDK reads none of its fields.
 */
@IgnoreExtraProperties
public class AppUpdate {
    public AppUpdate() {
    }
}
