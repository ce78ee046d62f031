/*
 * Inflates activity_locate_me with no parent and keeps its two buttons as fields for the activity
 * that shows the layout.
 */
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quamelia.R;

/**
 * View binding of layout activity_locate_me, written by hand since no binding generator runs in this build.
 */
public final class ActivityLocateMeBinding {
    private final LinearLayout rootView;
    public final Button btnSendLocation;
    public final Button btnCallNow;

    private ActivityLocateMeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        btnSendLocation = rootView.findViewById(R.id.btnSendLocation);
        btnCallNow = rootView.findViewById(R.id.btnCallNow);
    }

    public static ActivityLocateMeBinding inflate(LayoutInflater inflater) {
        // A view id missing from the layout leaves its field null, since findViewById returns null
        // when it finds no match.
        return new ActivityLocateMeBinding((LinearLayout) inflater.inflate(R.layout.activity_locate_me, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
