package com.quamelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BroadcastReceiver for push messages.
 *
 * - Uses goAsync() so the work does not block the main thread.
 * - Offloads the work to a single-threaded ExecutorService.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVED = "com.quamelia.ACTION_PUSH_RECEIVED";
    public static final String EXTRA_PUSH_MESSAGE = "extra_push_message";

    // single-threaded executor to preserve order of push processing
    private static final ExecutorService EXEC = Executors.newSingleThreadExecutor();

    /**
     * Handles only the push action and returns early for anything else, including a null intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        // Accept only intents with expected action
        String action = intent.getAction();
        if (!ACTION_PUSH_RECEIVED.equals(action)) {
            return;
        }

        // The extra may be missing, in which case the message is null and is logged as "null".
        final String pushMessage = intent.getStringExtra(EXTRA_PUSH_MESSAGE);

        // use goAsync to hand off the work to a background thread
        final PendingResult pendingResult = goAsync();

        // The one shared thread processes pushes in arrival order across all receiver instances.
        EXEC.execute(() -> {
            try {
                Log.d("MyBroadcastReceiver", "Processing push: " + pushMessage);
            } catch (Exception e) {
                Log.e("MyBroadcastReceiver", "Error processing push", e);
            } finally {
                // signal we're done; do this inside the background thread
                pendingResult.finish();
            }
        });
    }
}
