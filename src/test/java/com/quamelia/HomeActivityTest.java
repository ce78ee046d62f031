/*
 * Starts HomeActivity under Robolectric against the content under TestSupport.CONTENT, whose
 * requests are recorded in backend.log. The tests check the first fetch, the saved copy on later
 * starts, client parameters, the update prompt, row taps, pushed messages, and the menu and bottom
 * buttons. Fetches finish asynchronously, so most checks poll with waitFor rather than asserting
 * at once. TestSupport.newApp runs before each test, and newProcess separates the starts within a
 * single test.
 */
package com.quamelia;

import static com.quamelia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Jobs 1 to 4, 10, 13 and 14: the home screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        TestSupport.newApp();
    }

    /**
     * The adapter is set only once the home page has been read, so waiting for it means the fetch
     * or the saved copy is done; the other tests reuse this as their starting point.
     */
    static HomeActivity startHome() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.binding.listView.getAdapter() != null);
        return home;
    }

    /**
     * Reads the element behind a row from the adapter rather than from the row views, which may
     * not be laid out yet.
     */
    static ScreenElement row(ListView list, int position) {
        return (ScreenElement) list.getAdapter().getItem(position);
    }

    @Test
    public void firstStartFetchesSavesAndListsHomeThenKeepsItOn304() throws Exception {
        HomeActivity home = startHome();
        // The first dialog shown is the Setup progress dialog, and by the time rows exist it is no
        // longer showing.
        Dialog setup = ShadowDialog.getShownDialogs().get(0);
        assertTrue(setup instanceof ProgressDialog);
        assertEquals("Setup", shadowOf(setup).getTitle());
        assertFalse(setup.isShowing());
        ListView list = home.binding.listView;
        // The five rows come from the served home.plist, with Union News first.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Union News", row(list, 0).getTitle());
        assertEquals("Uber Promo Code", row(list, 4).getTitle());
        // Icons load asynchronously, so the test waits for the first row's icon to have a drawable
        // before comparing that row's title view.
        waitFor(() -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.ivIcon)).getDrawable() != null);
        assertEquals(row(list, 0).getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText());
        assertTrue(prefs.isSetupDone());
        // The stored ETag keeps its surrounding quotes, as HTTP sends it.
        assertTrue(prefs.getEtag("home.plist").startsWith("\""));
        waitFor(() -> home.binding.bgImage.getDrawable() != null);

        TestSupport.newProcess();
        ShadowLog.clear();
        // The second start lists five rows with no wait, so they come from the saved copy; the
        // later refetch gets a 304, which is logged under BasicActivity as a failure and leaves
        // the list as it was.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(5, again.binding.listView.getAdapter().getCount());
        waitFor(() -> ShadowLog.getLogsForTag("BasicActivity").stream().anyMatch(l -> l.msg.contains("Failure: 304")));
    }

    @Test
    public void firstStartFailureWithNothingSavedShowsErrorWhoseOkClosesTheApp() throws Exception {
        // Both copies of the home page are moved aside so the first fetch finds neither; the
        // finally block moves them back even when an assertion fails.
        Path home = TestSupport.CONTENT.resolve("clients/iuoe407/home.plist");
        Path plists = TestSupport.CONTENT.resolve("clients/iuoe407/plists/home.plist");
        Files.move(home, home.resolveSibling("home.plist.away"));
        Files.move(plists, plists.resolveSibling("home.plist.away"));
        try {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            // Setup stays unfinished, and pressing OK on the Error dialog finishes the activity.
            assertFalse(prefs.isSetupDone());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(activity::isFinishing);
        } finally {
            Files.move(home.resolveSibling("home.plist.away"), home);
            Files.move(plists.resolveSibling("home.plist.away"), plists);
        }
    }

    @Test
    public void clientParamsAreStoredAndTheFlagYTakesPagesFromPlists() throws Exception {
        startHome();
        // The client parameters arrive in the background, so the test waits until the stored app
        // version reads "2".
        waitFor(() -> prefs.getAppVersion().equals("2"));
        assertEquals("Y", prefs.getClientUpdatesApp());
        assertEquals("blue", prefs.getIconColor());

        // One process: a first start that reads no params builds the service for "N"; the next
        // start reads "Y" before its fetch (tasks run on this thread), which then goes to plists.
        TestSupport.newProcess();
        prefs.setClientUpdatesApp("N");
        // A no-op executor discards every queued AsyncTask, the params fetch included.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        startHome();
        // Counting before the next start means only that start's plists requests can raise the
        // count.
        long before = plistsRequests();
        // From here on, tasks run at once on the thread that queues them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> plistsRequests() > before);

        // A reply of fewer than four parts changes nothing and crashes nothing.
        Path params = TestSupport.CONTENT.resolve("clientparams/" + BuildConfig.CLIENT);
        // The real reply is read first so the finally block can restore it.
        byte[] reply = Files.readAllBytes(params);
        // "Error" is a single part, fewer than the four the parameters need.
        Files.write(params, "Error".getBytes());
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
        } finally {
            Files.write(params, reply);
        }
        // The flag from the earlier reply is still in place.
        assertEquals("Y", prefs.getClientUpdatesApp());
    }

    private static long plistsRequests() {
        // Each backend.log line ending in this path is one request for the plists copy of
        // home.plist; the IOException is rethrown unchecked so callers need no throws clause.
        try (Stream<String> lines = Files.lines(TestSupport.DATA.resolve("backend.log"))) {
            return lines.filter(line -> line.endsWith(" /clients/iuoe407/plists/home.plist")).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void homePageThatIsNoPlistListsNothing() throws Exception {
        // While the served page is not a plist, setup still completes, but no adapter is set and
        // the list stays empty.
        TestSupport.whilePageIsNoPlist("home.plist", () -> {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitFor(prefs::isSetupDone);
            assertEquals(null, activity.binding.listView.getAdapter());
        });
    }

    @Test
    public void privateAppWithNewerServerVersionPromptsUpdate() throws Exception {
        startHome();
        // The first start stores server version 2. The next start compares it with the app's
        // version 1, shows the not-current toast, opens the release2 download with ACTION_VIEW and
        // shows Version: 1.
        waitFor(() -> prefs.getAppVersion().equals("2"));
        TestSupport.newProcess();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your version of this app is not current"));
        Intent update = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://apps.provider.example/clients/exampleclient/app-exampleclient-release2.apk", update.getDataString());
        assertEquals("Version: 1", home.binding.txtVersion.getText().toString());
    }

    @Test
    public void tappingRowsOpensWebViewLandingOrUber() throws Exception {
        HomeActivity home = startHome();
        shadowOf(home).clearNextStartedActivities();
        ListView list = home.binding.listView;

        // Row 0 opens WebViewActivity with the row's own title and its page URL.
        shadowOf(list).performItemClick(0);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(row(list, 0).getTitle(), web.getStringExtra("title"));
        assertEquals("http://apps.sample-host.example/clients/iuoe407/news.html", web.getStringExtra("url"));

        shadowOf(list).performItemClick(1);
        // Row 1 opens LandingActivity, passing the plist file name in the landing extra.
        Intent landing = shadowOf(home).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("benefits.plist", landing.getStringExtra("landing"));
        assertEquals("Benefits", landing.getStringExtra("title"));

        // Row 4 starts an intent whose data is a sign-up URI carrying the client id.
        shadowOf(list).performItemClick(4);
        assertEquals(Uri.parse("https://m.uber.com/sign-up?client_id=UBER_CLIENT_ID"), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void titleExtraShowsMessageDialogAtStartAndOnNewIntent() {
        // A title extra is shown as a Message dialog, both when the activity is created and when a
        // new intent arrives.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("title", "Meeting at 7");
        org.robolectric.android.controller.ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, push).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getTitle());
        assertEquals("Meeting at 7", shadowOf(dialog).getMessage());

        dialog.dismiss();
        controller.newIntent(new Intent().putExtra("title", "Strike vote"));
        assertEquals("Strike vote", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void infoMenuAndHomeButtonsOpenTheirPagesAndLogOut() throws Exception {
        HomeActivity home = startHome();
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).clickMenuItem(R.id.action_info);
        // The info menu item opens a fixed info page URL.
        assertEquals("http://apps.provider.example/info/mobile_UAinfo.html", shadowOf(home).getNextStartedActivity().getStringExtra("url"));

        int[] buttons = {R.id.btnCalendar, R.id.btnFacebook, R.id.btnTwitter, R.id.btnInstagram};
        String[] titles = {"Calendar", "Facebook", "Twitter", "Instagram"};
        // Each of the four bottom buttons opens WebViewActivity with a title named after that
        // button.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(titles[i], page.getStringExtra("title"));
        }

        // Credentials are stored first so logout has something to clear; it then leaves the
        // username null and shows a Logged Out. toast.
        prefs.updateUsernamePassword("member", "secret");
        home.findViewById(R.id.btnLogout).performClick();
        assertEquals(null, prefs.getUsername());
        assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
    }
}
