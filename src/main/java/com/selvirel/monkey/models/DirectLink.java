/*
 * Firebase-mapped settings holding a link, an enable flag, interval and away_from_install as
 * public fields, with a no-argument constructor for deserialization.
 */
package com.selvirel.monkey.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class DirectLink {

    public long interval;
    public long away_from_install;
    public String link;
    public boolean enable;

    public DirectLink() {
    }

    /**
     * Parameter order differs from field order: enable comes before link.
     */
    public DirectLink(long interval, long away_from_install, boolean enable, String link) {
        this.interval = interval;
        this.away_from_install = away_from_install;
        this.link = link;
        this.enable = enable;
    }

    /**
     * Getters exist for interval, enable and away_from_install but not for link, which is read
     * through its public field.
     */
    public long getInterval() {
        return interval;
    }

    public boolean getEnable() {
        return enable;
    }

    public long getAway_from_install() {
        return away_from_install;
    }
}
