/*
 * Tests LandingActivity and the members login under Robolectric. A landing page is fetched on its
 * first start and read from the saved copy after that, and the admin-only row appears only at the
 * admin security level. The login dialog shown on a later home start stores credentials only when
 * the login URL accepts them. A protected home row opens a WebViewActivity whose URL carries the
 * stored credentials.
 */
package com.quamelia;

import static com.quamelia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;

import com.quamelia.entity.Screen;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 7: the landing page, the members login and a protected page. */
@RunWith(RobolectricTestRunner.class)
public class LandingAndLoginTest {
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        TestSupport.newApp();
    }

    /**
     * Opens benefits.plist as a landing page titled Benefits, the same extras the home screen's
     * second row sends.
     */
    private static LandingActivity startLanding() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)
                .putExtra("landing", "benefits.plist").putExtra("title", "Benefits");
        return Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
    }

    @Test
    public void landingShowsTitleBannerBackgroundAndRowsWithAdminItemForAdminsOnly() throws Exception {
        // On the first start the page is fetched, so the rows and banner are awaited; the action
        // bar shows the title extra, while tvTitle shows the page's own name.
        LandingActivity fetched = startLanding();
        assertEquals("Benefits", fetched.getSupportActionBar().getTitle());
        waitFor(() -> fetched.binding.listView.getAdapter() != null);
        assertEquals("Member Benefits", fetched.binding.tvTitle.getText().toString());
        assertEquals(2, fetched.binding.listView.getAdapter().getCount());
        assertEquals("Health Plan", HomeActivityTest.row(fetched.binding.listView, 0).getTitle());
        waitFor(() -> fetched.binding.imageViewBanner.getDrawable() != null);

        // Saved now: read from the copy, background set.
        LandingActivity saved = startLanding();
        // Unlike the first start, this one needs no wait for its rows.
        assertEquals(2, saved.binding.listView.getAdapter().getCount());
        // The background arrives later, as a bitmap set on mainLayout.
        waitFor(() -> saved.binding.mainLayout.getBackground() instanceof BitmapDrawable);

        prefs.updateSecurityLevel("admin");
        LandingActivity admin = startLanding();
        // At admin level the admin row is listed first, so the health row moves from 0 to 1 and
        // still opens its own URL.
        assertEquals(3, admin.binding.listView.getAdapter().getCount());
        assertEquals("Messaging (Admin Only)", HomeActivityTest.row(admin.binding.listView, 0).getTitle());
        shadowOf(admin.binding.listView).performItemClick(1);
        assertEquals("http://apps.sample-host.example/clients/iuoe407/health.html",
                shadowOf(admin).getNextStartedActivity().getStringExtra("url"));
    }

    private static HomeActivity homeWithSavedPage() throws InterruptedException {
        // The first start fetches and saves the home page; a new process then starts home from
        // that copy, and that start shows the Members Only Area login.
        HomeActivityTest.startHome();
        TestSupport.newProcess();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static AlertDialog login(String username, String password) {
        // Takes the latest alert and checks it is the login dialog before filling both fields and
        // pressing the positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Members Only Area", shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Polls, because the toast appears only after the login request returns.
     */
    private static void waitForToast(String start) throws InterruptedException {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start));
    }

    @Test
    public void landingThatIsNoPlistListsNothing() throws Exception {
        TestSupport.whilePageIsNoPlist("benefits.plist", () -> {
            LandingActivity landing = startLanding();
            waitFor(() -> new FileHandler(landing).fileExists("benefits.plist"));
            // The page file is saved even though it is not a plist, yet no adapter is set.
            assertNull(landing.binding.listView.getAdapter());
        });
    }

    @Test
    public void loginStoresRightCredentialsAndAsksAgainOnWrongEmptyOrNoAnswer() throws Exception {
        homeWithSavedPage();
        AlertDialog first = login("member", "wrong");
        waitForToast("Wrong Credentials");
        // A wrong answer brings up a fresh dialog rather than the same one again, and stores
        // nothing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first);
        assertNull(prefs.getUsername());

        login("", "");
        waitForToast("Wrong Credentials");
        // Reset so the next wait cannot match the toast left over from here.
        ShadowToast.reset();

        String loginUrl = Screen.getLoginUrl();
        new Screen().setLoginUrl("http://127.0.0.1:9/app/user.cfm?site=iuoe407");
        login("member", "secret");
        waitForToast("Could not authenticate");
        assertNull(prefs.getUsername());

        // With the saved URL restored, the right credentials reach the login and both are stored,
        // the password exactly as typed.
        new Screen().setLoginUrl(loginUrl);
        login("member", "secret");
        waitFor(() -> "member".equals(prefs.getUsername()));
        assertEquals("secret", prefs.getPassword());
    }

    @Test
    public void cancelOnLoginClosesTheApp() throws Exception {
        HomeActivity home = homeWithSavedPage();
        // Cancel on the login dialog finishes the home activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(home::isFinishing);
    }

    @Test
    public void protectedRowOpensItsUrlWithStoredCredentials() throws Exception {
        // The credentials and registration id are stored before home starts, so the protected row
        // has values to append.
        prefs.updateUsernamePassword("member", "secret");
        prefs.setRegId("token1");
        HomeActivity home = HomeActivityTest.startHome();
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home.binding.listView).performItemClick(2);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("protected", false));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Members Area", page.getSupportActionBar().getTitle());
        WebView webView = page.findViewById(R.id.webView);
        // The expected URL is the row's URL followed by action=applogin, the username, the MD5 of
        // secret and deviceID=token1, in that order.
        assertEquals("http://apps.sample-host.example/app/user.cfm?site=iuoe407&page=members&action=applogin"
                + "&username=member&password=" + StringUtils.getMD5("secret") + "&deviceID=token1",
                shadowOf(webView).getLastLoadedUrl());
    }
}
