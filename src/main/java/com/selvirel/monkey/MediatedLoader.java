/*
 * States what every ad network loader must offer: its placement ID, its network name, a request
 * call that reports to an event handler, and an execute hook.
 */
package com.selvirel.monkey;

import android.content.Context;

public interface MediatedLoader {
    static String TAG = MediatedLoader.class.getName();

    String getPlacementId();
    MediatedName getMediatedName();
    void requestAd(Context context, AdEventHandler eventHandler);
    void execute();
}
