/*
 * Inflates activity_landing and keeps its banner, list and title views. The root LinearLayout is
 * itself stored as mainLayout, and getRoot returns that same view.
 */
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.R;

/**
 * View binding of layout activity_landing, written by hand since no binding generator runs in this build.
 */
public final class ActivityLandingBinding {
    public final LinearLayout mainLayout;
    public final ImageView imageViewBanner;
    public final ListView listView;
    public final TextView tvTitle;

    private ActivityLandingBinding(LinearLayout rootView) {
        mainLayout = rootView;
        imageViewBanner = rootView.findViewById(R.id.imageViewBanner);
        listView = rootView.findViewById(R.id.listView);
        tvTitle = rootView.findViewById(R.id.tvTitle);
    }

    public static ActivityLandingBinding inflate(LayoutInflater inflater) {
        // The cast requires the root element of the layout to be a LinearLayout, or inflate throws
        // ClassCastException.
        return new ActivityLandingBinding((LinearLayout) inflater.inflate(R.layout.activity_landing, null, false));
    }

    public LinearLayout getRoot() {
        return mainLayout;
    }
}
