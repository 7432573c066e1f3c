package com.selvirel.monkey;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * A banner ad view; its load ends at the given deadline. It shows the received native ad's icon,
 * title and call-to-action in a row.
 */
public class BannerAdView extends AdView {
    public BannerAdView(Context context, int deadline) {
        super(context, MediaType.BANNER);
        getRequestParamete().setDeadline((long) deadline);
    }

    @Override
    void show(AdResponse adResponse) {
        ImageView icon = new ImageView(getContext());
        TextView title = new TextView(getContext());
        Button button = new Button(getContext());
        title.setText(adResponse.Title());
        button.setText(adResponse.ButtonStr());
        if (!TextUtils.isEmpty(adResponse.IconURL())) {
            Picasso.with(getContext()).load(adResponse.IconURL()).into(icon);
        }
        adResponse.registerView(button);

        int iconSize = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout banner = new LinearLayout(getContext());
        banner.addView(icon, iconSize, iconSize);
        banner.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        banner.addView(button);
        // A later load replaces the earlier banner.
        removeAllViews();
        addView(banner);
    }
}
