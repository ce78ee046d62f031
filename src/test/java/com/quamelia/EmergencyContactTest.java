/*
 * Drives the emergency-contact flow under Robolectric. Tapping a home row opens a WebViewActivity
 * that scrapes a phone number, and its RESULT_OK makes the home screen start LocateMeActivity.
 * There, a simulated GPS fix enables buttons that text or call that number. Permissions and
 * locations are faked through shadows, and the test polls until the scraping thread is done. Two
 * smaller tests cover a page with no tel: link and a screen that has no usable fix yet.
 */
package com.quamelia;

import static com.quamelia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.quamelia.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: from the "GPS Coordinates" row to a text or a call with the phone's location. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactTest {
    /**
     * Built on the test application, so it reads the same preferences the activities write.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        TestSupport.newApp();
    }

    /**
     * Idling the main looper runs any work the activity posted during setup before the test checks
     * it.
     */
    private static LocateMeActivity startLocateMe() {
        LocateMeActivity locateMe = Robolectric.buildActivity(LocateMeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return locateMe;
    }

    private static void grantLocation(LocateMeActivity locateMe) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 200 with fine location granted and coarse denied is the permission mix the
        // location tests run under.
        locateMe.onRequestPermissionsResult(200,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void rowReadsNumberThenLocateMeTextsAndCallsItWithTheLocation() throws Exception {
        HomeActivity home = HomeActivityTest.startHome();
        shadowOf(home).clearNextStartedActivities();
        // Row 3 is the row whose tap starts a screen for a result with scrap set to "telephone".
        shadowOf(home.binding.listView).performItemClick(3);
        Intent scrap = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("telephone", scrap.getStringExtra("scrap"));

        Activity page = Robolectric.buildActivity(WebViewActivity.class, scrap).setup().get();
        // The scrape runs on its own thread, so the test polls until finish() has been posted and
        // has run.
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("5551234567", prefs.getEmergencyContactNumber());

        // Passing RESULT_OK back to the home screen is what makes it start LocateMeActivity.
        shadowOf(home).receiveResult(scrap, Activity.RESULT_OK, null);
        assertEquals(LocateMeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        LocateMeActivity locateMe = startLocateMe();
        grantLocation(locateMe);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(-74.25);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix reaches the activity only after the main looper is idled on the next line.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locateMe.binding.btnSendLocation.isEnabled());
        assertTrue(locateMe.binding.btnCallNow.isEnabled());

        locateMe.binding.btnSendLocation.performClick();
        Intent sms = shadowOf(locateMe).getNextStartedActivity();
        assertEquals("sms:5551234567", sms.getDataString());
        // The body carries the fix twice, once as text and once as a map link with q=40.5,-74.25.
        assertEquals("Please help, I am at latitude 40.5 and longitude -74.25. The google maps link is "
                + "http://maps.google.com/?q=40.5,-74.25", sms.getStringExtra("sms_body"));

        locateMe.binding.btnCallNow.performClick();
        // Without CALL_PHONE, the first tap only requests that permission; after it is granted,
        // the second tap starts ACTION_CALL to tel:5551234567.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(locateMe).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        locateMe.binding.btnCallNow.performClick();
        Intent call = shadowOf(locateMe).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234567", call.getDataString());
    }

    @Test
    public void pageWithoutTelLinkGivesNoResultAndOpensNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "News").putExtra("scrap", "telephone")
                .putExtra("url", "http://apps.sample-host.example/clients/iuoe407/news.html");
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The scrape thread gets time to fetch the page and find no match, and idling then runs
        // anything it posted; the screen stays open and the stored number still reads "5555".
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertEquals("5555", prefs.getEmergencyContactNumber());
    }

    @Test
    public void buttonsStayDisabledBeforeAFixAndANullFixIsIgnored() {
        LocateMeActivity locateMe = startLocateMe();
        assertFalse(locateMe.binding.btnSendLocation.isEnabled());
        grantLocation(locateMe);
        // A null location must be ignored and must not enable either button.
        locateMe.onMyLocationChange(null);
        assertFalse(locateMe.binding.btnSendLocation.isEnabled());
        assertFalse(locateMe.binding.btnCallNow.isEnabled());
    }
}
