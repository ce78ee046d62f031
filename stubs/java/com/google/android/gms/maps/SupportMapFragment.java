// Stand-in for the Google Maps SDK, which draws nothing without Google Play services on a device:
// a fragment with an empty view that hands out its map once it is attached.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private OnMapReadyCallback pending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        map = new GoogleMap(context.getApplicationContext());
        if (pending != null) {
            getMapAsync(pending);
        }
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            pending = callback;
            return;
        }
        pending = null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
