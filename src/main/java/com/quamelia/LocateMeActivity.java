/*
 * Shows a map, waits for the device's first location fix, then lets the user call or text a stored
 * emergency contact. onMapReady registers this activity as the location listener and turns on the
 * my-location layer, asking for location permission first if needed. The first non-null fix is
 * stored in the location field, centres the camera, enables both buttons, starts a background
 * reverse-geocoding lookup and unregisters the listener. The SMS button builds its message from
 * that stored location, and both buttons read the contact number from AppPreferences on each tap.
 */
package com.quamelia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.quamelia.databinding.ActivityLocateMeBinding;
import com.quamelia.storage.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own map-ready callback and its own my-location listener, so the map, the listener
 * and the buttons all share the fields below.
 */
public class LocateMeActivity extends BasicActivity implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener {
    ActivityLocateMeBinding binding;
    private static final String TAG = "LocateMe";

    private GoogleMap googleMap;
    private static final int REQUEST_PERMISSIONS = 200;
    private static final int REQUEST_CALL_PERMISSION = 201;
    /**
     * Set only in onMyLocationChange, which enables the two buttons in the same step, so the SMS
     * button can only be tapped once this holds a fix.
     */
    private Location location;
    /**
     * Four %s slots take latitude, longitude, latitude, longitude; for 51.5 and -0.12 the link
     * ends in ?q=51.5,-0.12.
     */
    private String smsBodyString = "Please help, I am at latitude %s and longitude %s. The google maps link is http://maps.google.com/?q=%s,%s";
    /**
     * Stays null until the background lookup finishes, and stays null if the lookup finds nothing
     * or fails.
     */
    private String address;
    private AsyncTask<Location, Void, String> geocodingTask = new AsyncTask<Location, Void, String>() {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(Location... locations) {
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLocateMeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        setClickListener();

    }

    private void setClickListener() {
        binding.btnSendLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                composeAndSendSMS();
            }
        });
        binding.btnCallNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL needs CALL_PHONE at run time; without it the user is asked, then taps again.
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
                    return;
                }
                // Read on every tap, so a contact number changed elsewhere applies without
                // restarting the activity.
                AppPreferences appPreferences = new AppPreferences(LocateMeActivity.this);
                String emergencyContactNumber = appPreferences.getEmergencyContactNumber();
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + emergencyContactNumber));
                try {
                    startActivity(callIntent);
                } catch (Exception ex) {

                }

            }
        });
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The listener is registered before the permission check, so a fix still arrives if
        // permission is granted later in onRequestPermissionsResult.
        googleMap.setOnMyLocationChangeListener(this);

        // Either fine or coarse permission is enough for the my-location layer.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request is handled here; the result of the call-permission request
        // falls through, and the user taps the call button again.
        if (requestCode == REQUEST_PERMISSIONS && googleMap != null) {
            // One grant is enough: if fine is denied but coarse is granted, the layer is still
            // enabled. An empty result array, as when the dialog is dismissed, enables nothing.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                    return;
                }
            }
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.i(TAG, "My Location Updated");
        // A null fix is ignored and the listener stays registered, so a later non-null fix is
        // still handled.
        if (location != null) {
            this.location = location;
            doGeoCodingAsync();
            CameraUpdate center =
                    CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                            location.getLongitude()),16);
            googleMap.animateCamera(center);
            binding.btnCallNow.setEnabled(true);
            binding.btnSendLocation.setEnabled(true);
            // Only the first location fix is needed.
            googleMap.setOnMyLocationChangeListener(null);
        }
    }

    private void doGeoCodingAsync() {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        AsyncTask<Location, Void, String> geocodingTask = new AsyncTask<Location, Void, String>() {
            @Override
            protected String doInBackground(Location... locations) {
                Geocoder geocoder = new Geocoder(LocateMeActivity.this);
                String totalAddress = null;
                try {
                    // Reads the activity's location field rather than the locations argument; the
                    // value passed to execute is that same object.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // At most one result is requested; a null or empty list leaves the result
                    // null.
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        List<String> addressFragments = new ArrayList<String>();
                        // Collect the address lines and render them as a list string.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                        totalAddress = addressFragments.toString();
                    }
                } catch (Exception ex) {
                }
                return totalAddress;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.i(TAG, "Got Address: " + s);
                // onPostExecute runs on the main thread, so the field is written on the UI thread.
                address = s;
            }
        };

        geocodingTask.execute(location);
    }

    private void composeAndSendSMS() {
        AppPreferences appPreferences = new AppPreferences(LocateMeActivity.this);
        String emergencyContactNumber = appPreferences.getEmergencyContactNumber();
        // Use Intent.ACTION_VIEW to show the default SMS app with
        // the emergency contact number pre-filled as the SMS recipient.
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("sms:" + emergencyContactNumber));
        // Pre-fill the SMS body with the current coordinates and a maps link.
        i.putExtra("sms_body",
                String.format(smsBodyString, location.getLatitude(), location.getLongitude(), location.getLatitude(), location.getLongitude()));
        // Start the SMS activity.
        try {
            startActivity(i);
        } catch (Exception ex) {
            // Such as no SMS app: the user is told that nothing was sent.
            Toast.makeText(this, "No app can send the message", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected boolean hasData() {
        return false;
    }

    @Override
    protected void setupData(String body) {

    }
}
