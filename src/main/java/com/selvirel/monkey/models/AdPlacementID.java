/*
 * Firebase-mapped model holding placement ids in a two-level map keyed first by category type and
 * then by network name; getPlacementID looks up one id and returns null when it is absent.
 */
package com.selvirel.monkey.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;

@IgnoreExtraProperties
public class AdPlacementID {
    /**
     * The no-argument constructor lets Firebase's object mapping create the instance and fill the
     * public field.
     */
    public AdPlacementID() {
    }

    public HashMap<String, HashMap<String, String>> ad_placementids;

    public AdPlacementID(HashMap<String, HashMap<String, String>> ad_placementids) {
        this.ad_placementids = ad_placementids;
    }

    public String getPlacementID(String category_type, String network) {
        String id = null;
        try {
            if (ad_placementids != null) {
                HashMap<String, String> priority = ad_placementids.get(category_type);
                // A missing category makes priority null; the resulting NullPointerException is
                // caught below, so the method returns null rather than throwing.
                id = priority.get(network);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

}
