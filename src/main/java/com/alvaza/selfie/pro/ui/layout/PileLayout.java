package com.alvaza.selfie.pro.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows an adapter's items as a pile: each item a little below the one before, the first on top.
 */
public class PileLayout extends FrameLayout {
    /** How far each item sits below the one before it, in dp. */
    private static final int OFFSET_DP = 8;

    public PileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final Adapter adapter) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        float offset = OFFSET_DP * getResources().getDisplayMetrics().density;
        // Added last to first, so that the first item is drawn on top.
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            final int dataIndex = i;
            View view = inflater.inflate(adapter.getLayoutId(), this, false);
            adapter.bindView(view, dataIndex);
            view.setTranslationY(dataIndex * offset);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onItemClick(v, dataIndex);
                }
            });
            addView(view);
        }
        if (adapter.getItemCount() > 0) {
            adapter.displaying(0);
        }
    }

    public abstract static class Adapter {
        public abstract int getLayoutId();

        public abstract void bindView(View view, int dataIndex);

        public abstract int getItemCount();

        /** Called for the item on top of the pile. */
        public abstract void displaying(int dataIndex);

        public void onItemClick(View view, int dataIndex) {
        }
    }
}
