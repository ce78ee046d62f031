/*
 * Acts as a trampoline with no layout. It reads a "url" extra from the intent that launched it,
 * passes a non-empty value to whichever app handles ACTION_VIEW, and then finishes itself.
 */
package com.quamelia.services;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class OpenUrlActivity extends AppCompatActivity {
    private static final String TAG = "UFirebaseMessagingService";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "IN here with:");

        Intent intent = this.getIntent();
        if (intent != null) {
            if (intent.hasExtra("url")) {
                String url = intent.getStringExtra("url");
                if (url != null) {
                    if (!url.isEmpty()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(browserIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "No app opens " + url, e);
                        }
                    }
                }
            }
        }

        finish();
    }
}
