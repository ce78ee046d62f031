package com.quamelia;

import static com.quamelia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.services.NotificationHelper;
import com.quamelia.services.OpenUrlActivity;
import com.quamelia.services.UFirebaseMessagingService;
import com.quamelia.storage.AppPreferences;
import com.quamelia.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/** Jobs 8, 9, 11 and 15 to 18: the push side, as Android and the push service start it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Built per test from the Robolectric application, so the preferences and notification manager
     * below are the ones the code under test sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);
    /**
     * Its shadow records every posted notification, so tests read them back by id.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the backend is up and cached static services are cleared
        // before any activity or service is built.
        TestSupport.newApp();
    }

    /**
     * Throws NoSuchFileException when the backend has no record for the regid.
     */
    private static Properties device(String regId) throws Exception {
        Properties device = new Properties();
        try (Reader in = Files.newBufferedReader(TestSupport.DATA.resolve("devices").resolve(regId))) {
            device.load(in);
        }
        return device;
    }

    @Test
    public void homeRegistersItsTokenWithTheBackendUnlessAlreadyRegistered() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The device file is named by this token, because the backend names each record by its
        // regid.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Path file = TestSupport.DATA.resolve("devices").resolve(token);
        // Registration is sent in the background, so this polls until the backend has written the
        // record.
        waitFor(() -> Files.exists(file));
        Properties device = device(token);
        assertEquals("com.quamelia", device.getProperty("appid"));
        assertEquals("1", device.getProperty("appversion"));
        assertEquals(prefs.getDeviceId(), device.getProperty("deviceid"));

        // Removing the record lets the second launch be judged by whether the file comes back.
        Files.delete(file);
        prefs.setRegId(token);
        prefs.setDeviceRegistered();
        // Clears the cached services but leaves the preferences, so the second launch sees the
        // device as registered.
        TestSupport.newProcess();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // This path writes no file, so the log line is what shows the launch got as far as the
        // check.
        waitFor(() -> ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(l -> l.msg.equals("Device already registered")));
        assertFalse(Files.exists(file));
    }

    /**
     * keysAndValues holds key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
     * i + 1. Returns null if nothing was posted under that id.
     */
    private Notification push(int id, String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Delivers the intent to the service as a start with flags 0 and start id 1.
        Robolectric.buildService(UFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void messageNotificationOpensHomeOrItsUrlWithCredentialsOnTheAppsOwnHost() {
        // A message without a url is posted under id 1002, one with a url under 1001, as the two
        // pushes here show.
        Notification message = push(1002, "title", "Union", "body", "Meeting at 7", "badge", "3");
        assertEquals("Primary channel", message.getChannelId());
        assertEquals(3, message.number);
        // The badge is kept as the string it arrived as.
        assertEquals("3", prefs.getBadgeCount());
        Intent open = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Meeting at 7", open.getStringExtra("title"));

        // Credentials and regid are set first, so the link built for the next push can carry them.
        prefs.updateUsernamePassword("member", "secret");
        prefs.setRegId("token9");
        String own = "http://apps.sample-host.example/clients/iuoe407/news.html?x=1";
        // A badge that is not a number, as "many" here, leaves the notification's number at 0.
        Notification link = push(1001, "title", "News", "url", own, "badge", "many");
        assertEquals(0, link.number);
        // The URL already has a query (?x=1), so the login fields follow with '&'; the password is
        // sent as its MD5 and deviceID is the regid.
        assertEquals(own + "&action=applogin&username=member&password=" + StringUtils.getMD5("secret") + "&deviceID=token9",
                shadowOf(link.contentIntent).getSavedIntent().getDataString());

        // A URL on another host is opened as given, without credentials.
        String other = "https://www.client-union.example/iuoe407/news.html";
        assertEquals(other, shadowOf(push(1001, "url", other).contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void resumeClearsNotificationsAndResetsTheBadgeCountOnTheBackend() throws Exception {
        // Writing the record directly, with badge 4, makes the test independent of registration;
        // the backend reads this same Properties format.
        Properties device = new Properties();
        device.setProperty("regid", "token11");
        device.setProperty("badge", "4");
        try (Writer out = Files.newBufferedWriter(TestSupport.DATA.resolve("devices").resolve("token11"))) {
            device.store(out, null);
        }
        prefs.setRegId("token11");
        // One notification is posted first, so clearing them on resume can be seen.
        new NotificationHelper(app).createNotification("Union", "Meeting at 7");
        assertEquals(1, shadowOf(notifications).size());

        Robolectric.buildActivity(HomeActivity.class).setup();
        // Asserted straight after setup, so clearing has to happen on the main thread during
        // resume.
        assertEquals(0, shadowOf(notifications).size());
        // The reset goes over the network and is awaited; BooleanSupplier cannot throw checked
        // exceptions, so a failed read is rethrown as an AssertionError.
        waitFor(() -> {
            try {
                return device("token11").getProperty("badge").equals("0");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void receiverLogsPushedMessageOffTheMainThreadAndIgnoresOtherActions() throws Exception {
        // Called directly with another action; the count of one log line below proves it logged
        // nothing.
        new MyBroadcastReceiver().onReceive(app, new Intent("com.quamelia.OTHER").putExtra(MyBroadcastReceiver.EXTRA_PUSH_MESSAGE, "other"));
        app.sendBroadcast(new Intent(MyBroadcastReceiver.ACTION_PUSH_RECEIVED).putExtra(MyBroadcastReceiver.EXTRA_PUSH_MESSAGE, "hello"));
        // Runs the main looper so the sent broadcast reaches the receiver; its log is written on
        // another thread, hence the wait after.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ShadowLog.getLogsForTag("MyBroadcastReceiver").size() == 1);
        assertEquals("Processing push: hello", ShadowLog.getLogsForTag("MyBroadcastReceiver").get(0).msg);
    }

    @Test
    public void openUrlActivityOpensItsUrlOrJustFinishes() {
        Intent withUrl = new Intent(app, OpenUrlActivity.class).putExtra("url", "https://www.example.org/a");
        OpenUrlActivity opened = Robolectric.buildActivity(OpenUrlActivity.class, withUrl).setup().get();
        Intent browser = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/a", browser.getDataString());
        // After handing the URL to a viewer the activity finishes itself.
        assertTrue(opened.isFinishing());

        // A link without a scheme, which no app opens.
        shadowOf(app).checkActivities(true);
        Intent noScheme = new Intent(app, OpenUrlActivity.class).putExtra("url", "www.example.org/a");
        assertTrue(Robolectric.buildActivity(OpenUrlActivity.class, noScheme).setup().get().isFinishing());

        // A missing extra and an empty one are both treated as no URL: nothing is started and the
        // activity just finishes.
        for (Intent intent : new Intent[]{new Intent(app, OpenUrlActivity.class), new Intent(app, OpenUrlActivity.class).putExtra("url", "")}) {
            OpenUrlActivity none = Robolectric.buildActivity(OpenUrlActivity.class, intent).setup().get();
            assertNull(shadowOf(none).getNextStartedActivity());
            assertTrue(none.isFinishing());
        }
    }

    @Test
    public void notificationHelperPostsOnChannel10001OpeningHome() {
        new NotificationHelper(app).createNotification("Union", "Meeting at 7");
        // NotificationHelper posts under id 0.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("10001", notification.getChannelId());
        assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newTokenIsStoredAndMarkedRegistered() {
        // Calls the callback directly on the created service instead of going through Firebase.
        Robolectric.buildService(UFirebaseMessagingService.class).create().get().onNewToken("token18");
        assertEquals("token18", prefs.getRegId());
        // A new token counts as registered as soon as it is stored.
        assertTrue(prefs.isDeviceRegistered());
    }
}
