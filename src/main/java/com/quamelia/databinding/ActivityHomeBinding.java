/*
 * Inflates activity_home once and looks up its four views by id, so an activity reaches them as
 * fields instead of through repeated findViewById calls. getRoot returns the inflated tree.
 */
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.R;

/**
 * View binding of layout activity_home, written by hand since no binding generator runs in this build.
 */
public final class ActivityHomeBinding {
    private final FrameLayout rootView;
    public final ImageView bgImage;
    public final ListView listView;
    public final LinearLayout mainLayout;
    public final TextView txtVersion;

    private ActivityHomeBinding(FrameLayout rootView) {
        this.rootView = rootView;
        bgImage = rootView.findViewById(R.id.bgImage);
        listView = rootView.findViewById(R.id.listView);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        txtVersion = rootView.findViewById(R.id.txtVersion);
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout_ attributes are not applied until it is
        // attached; the cast requires the layout's root to be a FrameLayout.
        return new ActivityHomeBinding((FrameLayout) inflater.inflate(R.layout.activity_home, null, false));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
