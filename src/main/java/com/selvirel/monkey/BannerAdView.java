package com.selvirel.monkey;

import android.content.Context;

/**
 * A banner ad view; its load ends at the given deadline.
 */
public class BannerAdView extends AdView {
    public BannerAdView(Context context, int deadline) {
        super(context, MediaType.BANNER);
        getRequestParamete().setDeadline((long) deadline);
    }
}
