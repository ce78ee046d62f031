/*
 * Runs the app's home screen. It loads a remote background image, pushes the item list down, and
 * fills the list from the locally stored "home.plist" screen once setup is done; otherwise it
 * calls setupInitialData with true. Setting up data also walks landing elements recursively, so
 * each reachable page is fetched or cached once. For a private app type it compares the stored
 * version with the installed version code and can send the user to a download. It shows push
 * messages passed in intent extras and can demand member credentials, which a background thread
 * checks and reports back through a Handler as codes 1, 2 and 3. It also registers the Firebase
 * messaging token with the backend when the token is new or has changed.
 */
package com.quamelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityHomeBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.Callback;
import retrofit.RetrofitError;

public class HomeActivity extends BasicActivity {

    private static final String TAG = "HomeActivity";

    private String url = null;

    /**
     * Keys of pages that cachePage has already visited in this activity instance. It is created
     * lazily and stops the recursion from revisiting a page, so cycles between landing pages end.
     */
    private Set<String> pages;

    ActivityHomeBinding binding;

    /**
     * Flag in "Y"/"N" form, the same form that getVersionNumber tests for "Y".
     */
    public String versionfetched = "N";
   /**
    * Release number that getVersionNumber places in the download file name.
    */
   public int versionNumberfromDB;

   /**
    * Returned unchanged by the background step of the setOneSignalExternalID task.
    */
   public String externalRegistrationId ;

    private ScreenAdapter adapter;

    /**
     * Request code passed with the notification permission request, so its result can be told
     * apart from other permission requests.
     */
    int REQUEST_CODE_NOTIFICATION_PERMISSION = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must be inflated before setContentView and before loadClientBackground and
        // moveListViewDown, which both reach views through it.
        binding = ActivityHomeBinding.inflate(getLayoutInflater());

        // Obtain the FirebaseAnalytics instance.

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(binding.getRoot());

        loadClientBackground();
        moveListViewDown();

        AppPreferences pref = new AppPreferences(this);

        // Once setup is done, the cached home screen is shown at once and setupInitialData is
        // still called, with false. Otherwise setupInitialData is called with true and only the
        // background is set up.
        if (pref.isSetupDone()) {
            setupData("home.plist");
            setupInitialData("home.plist", false);
        } else {
            setupInitialData("home.plist", true);
            setupBackground(binding.mainLayout);
        }

        // A push notification can start the activity with a "title" extra, and that text is shown
        // in a modal alert.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) {
            String title = getIntent().getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + title);
            promptAlert(title);
        }

        if ("exampleclient".toLowerCase().contains("amfa")) {
            checkForMemberNumber();
        }

        // Credentials are asked for only when the screen data sets the login page to exactly
        // "login=homepage" and none are stored yet.
        String loginTxt = Screen.getLoginPage();

        if (loginTxt != null && loginTxt.equals("login=homepage") && !isCredentialAvailable()) {
            promptForCredentials();
        }

        // Get Firebase Cloud Messaging token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed task or a null token ends here without registering; the exception,
                    // when present, is only printed.
                    if (!task.isSuccessful() || task.getResult() == null) {
                        Exception exception = task.getException();
                        if (exception != null) {
                            exception.printStackTrace();
                        }
                        return;
                    }

                    String token = task.getResult();
                    // Register the token with the backend.
                    sendRegistrationIdToBackend(token);
                });

        // Request notification permission (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
            // On Android 13 and later, posting notifications needs a runtime grant. When the
            // system reports that a rationale is due, no request is made from here.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_CODE_NOTIFICATION_PERMISSION);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reads the new intent rather than getIntent(), which would still hold the intent that
        // first created the activity.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("title")) {
            String title = intent.getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + title);
            promptAlert(title);
        }
    }

    @Override
    protected boolean hasData() {
        AppPreferences pref = new AppPreferences(this);
        return pref.isSetupDone();
    }

    /**
     * Builds the list from the stored home.plist screen. When that file yields no screen, the list
     * keeps no adapter and item clicks are not wired.
     */
    private void setupUI() {
        FileHandler fileHandler = new FileHandler(this);
        Screen screen = fileHandler.getScreen("home.plist");
        if (screen == null)
            return;

        adapter = new ScreenAdapter(this, screen.getScreenElements());
        binding.listView.setAdapter(adapter);

        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the clicked position is a ScreenElement, which is handed
                // to the inherited handleEvent.
                ScreenElement element = (ScreenElement) adapter.getItem(position);
                handleEvent(element);
            }
        });
    }

    @Override
    protected void setupData(String pageKey) {
        setupBackground(binding.mainLayout);

        if (pageKey.equals("home.plist")) {
            setupUI();
        }

        cachePage(pageKey);

        String apptype = Screen.getAppType();

        if (apptype != null){
          if (apptype.equals("private")){
              AppPreferences pre = new AppPreferences(this);
              String ver = pre.getAppVersion();
              checkForAppUpdate(ver);
          }
        try {
            int verCode;
            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

            verCode  = info.versionCode;
            binding.txtVersion.setText("Version: " + verCode);
            // This lookup reaches the same view as binding.txtVersion, through its id; its colour
            // comes from the list text colour resource.
            TextView verText = findViewById(R.id.txtVersion);
            verText.setTextColor(getResources().getColor(R.color.list_view_text_color));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
      }
    }

    /**
     * Depth-first walk over landing links: a key is handled only the first time HashSet.add
     * accepts it, so each page is visited once per activity and loops end. A page with no stored
     * screen is fetched through setupInitialData with false, while a stored page has each element
     * of type "landing" followed through its typeExtra. Example: home links to A and B, and A
     * links back to home; home, A and B are each handled once and the link back is skipped.
     */
    private void cachePage(String pageKey) {
        if (pages == null) {
            pages = new HashSet<>();
        }

        if (pages.add(pageKey)) {
            FileHandler fileHandler = new FileHandler(this);
            Screen screen = fileHandler.getScreen(pageKey);

            if (screen == null) {
                setupInitialData(pageKey, false);
            } else {
                for (ScreenElement element : screen.getScreenElements()) {
                    if (element.getType().equals("landing")) {
                        cachePage(element.getTypeExtra());
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the info item is handled here; every item, including that one, still passes to the
        // superclass.
        if (id == R.id.action_info) {
            showInfoScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showInfoScreen() {
        launchWebViewWithUrl("http://apps.provider.example/info/mobile_UAinfo.html", "Info", false);
    }

    private void checkForMemberNumber() {
        AppPreferences pref = new AppPreferences(this);
    }

    /**
     * Shows a credentials dialog that back presses and outside taps cannot dismiss. OK starts the
     * check and Cancel closes the activity. The device id sent along is the stored registration
     * id.
     */
    private void promptForCredentials() {
        final AppPreferences pref = new AppPreferences(this);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Members Only Area");
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View credentialsView = inflater.inflate(R.layout.dialog_credentials, null);
        alertDialogBuilder.setView(credentialsView);

        final EditText etUsername = credentialsView.findViewById(R.id.etUsername);
        final EditText etPassword = credentialsView.findViewById(R.id.etPassword);

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String deviceID = pref.getRegId();

                // Spaces become %20 because the values are appended straight into a query string;
                // other reserved characters are left as typed.
                String new_username = etUsername.getText().toString().replaceAll(" ", "%20");
                String new_password = etPassword.getText().toString().replaceAll(" ", "%20");
                checkForAuthentication(new_username, new_password, deviceID);
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs the login request off the main thread and reports back only through handler messages.
     * It sends 1 when the reply lacks the error markers, 2 when the reply carries both "errortext"
     * and the incorrect-text marker, and 3 when no reply came back. The password travels as its
     * MD5 hash, while the value stored on success is the one typed in.
     */
    private void checkForAuthentication(final String username, final String password, final String deviceID) {
        final AppPreferences pref = new AppPreferences(this);

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                String urlAuthenticate = Screen.getLoginUrl();
                String pwd = StringUtils.getMD5(password);

                // Parameters are appended to the login URL with &, so that URL has to carry a
                // query string already.
                urlAuthenticate = urlAuthenticate + "&action=applogin&username=";
                urlAuthenticate = urlAuthenticate + username.trim();
                urlAuthenticate = urlAuthenticate + "&password=";
                urlAuthenticate = urlAuthenticate + pwd.trim();
                urlAuthenticate = urlAuthenticate + "&deviceID=";
                urlAuthenticate = urlAuthenticate + deviceID;

                // Credentials are left out of the log
                Log.i(TAG, "Login URL: " + Screen.getLoginUrl());

                String result = NetUtils.executeGetRequest(urlAuthenticate);
                // The incorrect-text marker comes from the screen data; an empty marker falls back
                // to the default set just below.
                String e = Screen.getIncorrectText();

                if (e.length() < 1) {
                    //Default
                    e = "<b>Incorrect";
                }

                if (result != null) {
                    // A reply counts as a rejection only if both strings appear in it; any other
                    // reply is treated as success.
                    if (result.contains("errortext") && result.contains(e)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        AppPreferences pref = new AppPreferences(getApplicationContext());
                        pref.updateUsernamePassword(username, password);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        };

        thread.start();
    }

    private void authenticationOK() {
        AppPreferences pref = new AppPreferences(this);

        String username = pref.getUsername();
        String password = pref.getPassword();
    }

    /**
     * Both failure paths show a toast and reopen the dialog, so the user stays in the prompt until
     * login succeeds or Cancel closes the activity.
     */
    private void authenticationFailed() {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();

        promptForCredentials();
    }

    private void couldNotAuthenticate() {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();

        promptForCredentials();
    }

    /**
     * Created on the main thread while the activity is constructed, so the no-argument Handler is
     * bound to the main looper and the worker's messages run their UI work there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 3) {
                // could not authenticate
                couldNotAuthenticate();
            } else if (msg.what == 2) {
                // auth failed
                authenticationFailed();
            } else if (msg.what == 1) {
                // auth ok
                authenticationOK();
            }
        }
    };

    private AsyncTask<Void, Void, String> memberNumberFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            AppPreferences pref = new AppPreferences(getApplicationContext());

            String result = NetUtils.executeGetRequest(
                    String.format("", pref.getUsername(), StringUtils.getMD5(pref.getPassword())));

            if (result != null) {
                result = "";

            } else {
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String memberNumber) {
            super.onPostExecute(memberNumber);

            updateMemberNumber(memberNumber);
        }
    };

    /**
     * Stores the number, then shows the value read back from preferences as the action bar
     * subtitle.
     */
    private void updateMemberNumber(String memberNumber) {
        AppPreferences pref = new AppPreferences(getApplicationContext());
        pref.setMemberNumber(memberNumber);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle("Member#: " + pref.getMemberNumber());
    }

    private AsyncTask<Void, Void, String> setOneSignalExternalID = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {

            String result = externalRegistrationId;

            return result;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);

        }
    };



    /**
     * Fetches a session id from the URL given as the first parameter. It returns null on any
     * failure: a missing or blank URL, no active network, an unsuccessful status, an empty body or
     * any exception. On success the whole body is saved as the SID in preferences before it is
     * returned, and onPostExecute shows it as the action bar subtitle.
     */
    private AsyncTask<String, Void, String> SIDFetch = new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... params) {

            String result;
            final String URL = params != null && params.length > 0 ? params[0] : null;
            // This local TAG hides the class TAG inside this method, so its logs are tagged
            // "SIDFetch".
            String TAG = "SIDFetch";

            // Early validation
            if (URL == null || URL.trim().isEmpty()) {
                return null;
            }

            // Optional: quick connectivity check (handles Airplane Mode fast)
            // NOTE: isConnected() can be true but internet may still be blocked/captive; OkHttp will confirm.
            try {
                ConnectivityManager cm = (ConnectivityManager) HomeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = (cm != null) ? cm.getActiveNetworkInfo() : null;
                if (ni == null || !ni.isConnected()) {
                    Log.w(TAG, "No network connection");
                    return null;
                }
            } catch (Exception ignore) {
                // If permission missing or weird device behavior, just continue to request
            }

            // OkHttp client with sane timeouts
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder().url(URL).build();

            // Perform request
            try (Response response = client.newCall(request).execute()) {

                // isSuccessful is true only for codes 200 to 299, and any other final code yields
                // null. The try-with-resources closes the response on every return path.
                if (!response.isSuccessful()) {
                    Log.w(TAG, "HTTP " + response.code() + " for " + URL);
                    return null;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    Log.w(TAG, "Empty body for " + URL);
                    return null;
                }

                // body.string() reads the whole body into memory as one string and can be called
                // only once per response.
                result = body.string();

                // Store SID
                AppPreferences pref = new AppPreferences(HomeActivity.this.getApplicationContext());
                pref.setSID(result);

                return result;

            } catch (UnknownHostException e) {
                Log.e(TAG, "DNS failed for: " + URL, e);
                return null;

            } catch (SSLException e) {
                Log.e(TAG, "SSL error for: " + URL, e);
                return null;

            } catch (IOException e) {
                Log.e(TAG, "Network IO error for: " + URL, e);
                return null;

            } catch (Exception e) {
                Log.e(TAG, "Unexpected error", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);

            // A null result leaves the subtitle as it was.
            if (data != null) {
                ActionBar actionBar = HomeActivity.this.getSupportActionBar();
                actionBar.setSubtitle("SID: " + data);
            }
        }
    };


    /**
     * Compares the installed versionCode with the version stored in preferences. Only when both
     * are above zero and the installed one is lower does it show a toast and open the download for
     * that release in a viewer. Example: installed 41 with stored "42" gives a file name ending
     * release42.apk, while stored "41" or "40" does nothing.
     */
    private void checkForAppUpdate(String version) {

        int currentVersion = 0;
        int versionDB = 0;

        try {
            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            currentVersion = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionDB = Integer.parseInt(version);

        if (currentVersion > 0 && versionDB > 0) {
            if (currentVersion < versionDB) {

                Log.i(TAG, "Need to Update App");
                // %d takes the stored version, so the link names the release recorded in
                // preferences rather than the installed one.
                String updateUrl = String.format("https://apps.provider.example/clients/%s/app-%s-release%d.apk", "exampleclient", "exampleclient", versionDB);
                Context context = this;
                CharSequence text = "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.";
                int duration = Toast.LENGTH_LONG;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
            }
        }
    }



    /**
     * Acts only on the exact string "Y"; null or any other value does nothing. It then builds the
     * same kind of download link as checkForAppUpdate, using versionNumberfromDB.
     */
    private void getVersionNumber(String info) {
        if ("Y".equals(info)) {
            String updateUrl = String.format("https://apps.provider.example/clients/%s/app-%s-release%d.apk", "exampleclient", "exampleclient", versionNumberfromDB);
            Context context = this;
            CharSequence text = "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
        }
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the alert; setCancelable(false)
     * stops back presses and outside taps from closing it.
     */
    private void promptAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Skips the call when the device is marked as registered and the stored registration id equals
     * the new token. Otherwise it sends the token, the package name, the version code as text and
     * the stored device id. Both callbacks are empty, so the outcome is not acted on here.
     */
    private void sendRegistrationIdToBackend(String registrationId) {
        Log.i(TAG, "Token: " + registrationId);

        AppPreferences prefs = new AppPreferences(this);

        if (prefs.isDeviceRegistered() && prefs.getRegId().equals(registrationId)) {
            Log.i(TAG, "Device already registered");
        } else {
            Log.i(TAG, "Need to register device");

            ApiService apiService = ApiServiceAdapter.getInstanceWithoutClient();
            PackageManager pm = getPackageManager();
            PackageInfo info = null;

            String version = "";
            long versionCode = 0;

            try {
                info = pm.getPackageInfo(this.getPackageName(), 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The version is sent as the long version code in decimal; for example, 42 becomes
            // "42".
            versionCode = info.getLongVersionCode();
            version = String.valueOf(versionCode);

            apiService.registerDevice(registrationId, this.getPackageName(), version, prefs.getDeviceId(), new Callback<retrofit.client.Response>() {
                @Override
                public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It clears the stored credentials and stays
     * on this screen.
     */
    public void onLogout(View view) {
        AppPreferences pref = new AppPreferences(this);
        pref.removeLoginCredential();

        Toast.makeText(this, "Logged Out.", Toast.LENGTH_LONG).show();
    }

    /**
     * Each of these handlers opens a fixed page in the in-app web view under the given title, and
     * all of them pass false as the last argument.
     */
    public void onCalendar(View view) {
        String url = "https://www.client-union.example/index_app.cfm?zone=/provider/calendar.cfm&usecalsection=main";

         launchWebViewWithUrl(url, "Calendar", false);
    }

    public void onFacebook(View view) {


        String url = "https://www.facebook.com/example.union/";
        launchWebViewWithUrl(url, "Facebook", false);
    }

    public void onTwitter(View view) {

        String url = "https://twitter.com/example_union/";
        launchWebViewWithUrl(url, "Twitter", false);
    }

    public void onInstgram(View view) {

        String url = "https://www.instagram.com/example.union/";
        launchWebViewWithUrl(url, "Instagram", false);
    }



    /**
     * Loads the client's default background into bgImage with Glide. DiskCacheStrategy.DATA keeps
     * the original downloaded bytes on disk, and dontTransform shows them without Glide's scaling
     * transformations.
     */
    private void loadClientBackground() {

        String DEFAULT_BACKGROUND_URL = "https://apps.provider.example/clients/" + "exampleclient".toLowerCase() + "/DefaultBG.png";

        Glide.with(this)
                .load(DEFAULT_BACKGROUND_URL)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .into(binding.bgImage);

    }

    /**
     * Converts dp to pixels using the display density, adding 0.5 before truncating so the result
     * rounds. Example: 250 dp at density 2.75 is 687.5, and adding 0.5 gives 688 pixels.
     */
    private int dp(int value) {
        // Round to the nearest pixel
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * The cast relies on the list's layout params being MarginLayoutParams. Calling
     * setLayoutParams again makes the new margin take effect in the next layout pass.
     */
    private void moveListViewDown() {
        // Move the list 250dp down
        int offsetDp = 250;

        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) binding.listView.getLayoutParams();

        // Works for any parent using MarginLayoutParams
        lp.topMargin = dp(offsetDp);

        binding.listView.setLayoutParams(lp);
    }

    /**
     * Returns null, so the home screen names no background file of its own.
     */
    @Override
    protected String getBackgroundFileName() {
        return null;
    }
}
