package com.quamelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListAdapter;

import com.quamelia.entity.ScreenElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: the backend stand-in, then HomeActivity under Robolectric, created and
 * resumed as a launcher does, twice (a first start, then one with the page saved), printing what
 * its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Only the backend is started; POST_NOTIFICATIONS is not granted here, unlike in newApp.
        TestSupport.startBackend();
        for (int run = 1; run <= 2; run++) {
            // Clears cached statics but not the preferences, so the second run starts with what
            // the first saved.
            TestSupport.newProcess();
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            HomeActivity home = controller.get();
            System.out.println("== start " + run + ": " + home.getSupportActionBar().getTitle());
            TestSupport.waitFor(() -> home.binding.listView.getAdapter() != null);
            ListAdapter rows = home.binding.listView.getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                // The adapter's items must be ScreenElement, or this cast throws
                // ClassCastException.
                ScreenElement row = (ScreenElement) rows.getItem(i);
                System.out.println("  row: " + row.getTitle() + " (icon " + row.getIcon() + ")");
            }
            // A real pause lets background work finish, then idling runs whatever it posted back.
            Thread.sleep(1000);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("  " + home.binding.txtVersion.getText());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                System.out.println("  dialog: " + shadowOf(dialog).getTitle() + (dialog.isShowing() ? " (on top)" : " (closed)"));
            }
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowLog.getLogsForTag("BasicActivity").forEach(log -> System.out.println("  log: " + log.msg));
            // Clearing logs, dialogs and toasts keeps the second run's output limited to its own
            // events.
            ShadowLog.clear();
            ShadowDialog.reset();
            ShadowToast.reset();
            // Tearing the activity down keeps it from running alongside the next run's activity.
            controller.pause().stop().destroy();
        }
    }
}
