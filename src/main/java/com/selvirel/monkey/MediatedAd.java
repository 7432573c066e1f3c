/*
 * Serves as the shared base for ad network loaders, holding each loader's placement key, network
 * name and fallback placement ID. The placement ID actually used is looked up in the remote
 * configuration on every call and falls back to the fixed default. A placement ID equal to
 * "SHUTDOWN" marks the loader as switched off. Subclasses supply requestAd.
 */
package com.selvirel.monkey;

import android.util.Log;

import com.selvirel.monkey.models.AdPlacementID;

public abstract class MediatedAd implements MediatedLoader {
    protected String defaultPlacementId;
    protected MediatedName mediatedName;
    protected String placementKey;
    protected AdResponse adResponse;
    protected String tag = MediatedAd.class.getCanonicalName();
    protected RemoteConfig config;

    /**
     * RemoteConfig.init must have run before construction, because the instance is captured here
     * and dereferenced in getPlacementId.
     */
    public MediatedAd(String defaultPlacementId, String placementKey, MediatedName mediatedName) {
        Log.d(tag, "~~~~~~~~~~MediatedAd~~~~~~~~~~~~~~~~");
        this.defaultPlacementId = defaultPlacementId;
        this.mediatedName = mediatedName;
        this.placementKey = placementKey;
        config = RemoteConfig.getInstance();
    }

    /**
     * Returns false only when the resolved placement ID is exactly "SHUTDOWN".
     */
    public boolean isNotShutdown() {
        SdkStatus.refresh();
        return !"SHUTDOWN".equals(this.getPlacementId());
    }

    @Override
    public String getPlacementId() {
        // Each call reads the remote placement table, so a change pushed by the configuration
        // takes effect on the next request.
        String placementId = null;
        AdPlacementID adPlacementID = config.getmAdPlacementID();
        if (adPlacementID != null) {
            placementId = adPlacementID.getPlacementID(placementKey, mediatedName.toString());
            // Both a missing entry (null) and an empty string fall through to the default ID.
            if (placementId != null && !placementId.isEmpty()) {
                return placementId;
            }
        }

        return this.defaultPlacementId;
    }

    @Override
    public MediatedName getMediatedName() {
        return this.mediatedName;
    }

    @Override
    public void execute() {
        // do nothing
    }

    public void onDestroy() {

    }
}
