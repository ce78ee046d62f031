// Stand-in for the Google Maps SDK, which draws nothing without Google Play services on a device.
// It renders no map; its my-location layer passes the device's location updates from
// LocationManager to the listener while it is enabled.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public final class GoogleMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final LocationManager locationManager;
    private OnMyLocationChangeListener myLocationChangeListener;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        locationManager.removeUpdates(locationListener);
        if (enabled) {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    public void animateCamera(CameraUpdate update) {
        // No map is drawn, so there is no camera to move.
    }
}
