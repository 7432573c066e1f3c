package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the Facebook SDK's context holder: f() gives the running application's context.
 */
public class d {
    public static Context f() {
        return ActivityThread.currentApplication();
    }
}
