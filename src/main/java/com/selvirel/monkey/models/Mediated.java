package com.selvirel.monkey.models;

import com.google.firebase.database.IgnoreExtraProperties;
import com.selvirel.monkey.MediatedName;

/**
 * Firebase-mapped model: the names of the primary and the second-tier network, matched to
 * MediatedName ignoring case.
 */
@IgnoreExtraProperties
public class Mediated {
    public String primary;
    public String second;

    public Mediated() {
    }

    public Mediated(String primary) {
        this.primary = primary;
    }

    public boolean isPrimary(MediatedName name) {
        return name.toString().equalsIgnoreCase(primary);
    }

    public boolean isSecond(MediatedName name) {
        return name.toString().equalsIgnoreCase(second);
    }
}
