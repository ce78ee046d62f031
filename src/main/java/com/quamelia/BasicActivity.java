/*
 * Shared base for the app's activities. On create it starts two background requests, one that
 * stores client settings and one that resets the badge count on the server, and on every resume it
 * clears the launcher badge and all notifications. Subclasses call setupInitialData to download a
 * named file, which is saved to storage and passed to their setupData, and the reply's Etag is
 * kept for the next request of that file. handleEvent sends a screen element to a web view, a
 * landing screen or a phone-number web view, and setupBackground loads a remote background image
 * into a layout.
 */
package com.quamelia;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public abstract class BasicActivity extends AppCompatActivity {

    private static final String TAG = "BasicActivity";
    /**
     * Request code that onActivityResult matches to react only to the phone-number web view
     * started by launchWebViewWithUrlToScrapPhoneNumber.
     */
    private static final int REQUEST_SCRAP_PHONE_NUMBER = 101;
    /**
     * Holds the dialog most recently created by showProgressBar, so that either API callback can
     * close it; it stays null until a progress dialog has been requested.
     */
    private ProgressDialog pBar;

    /**
     * Runs each time the activity returns to the foreground, so the launcher badge and every
     * notification of the app are cleared whenever any subclass screen is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ShortcutBadger.removeCount(this);

        NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each task object belongs to this activity instance and is executed once here; both run
        // off the main thread because they make blocking network calls.
        clientSettingsFetch.execute((Void) null);
        resetBadgeCountTask.execute((Void) null);

        // Only the home screen lacks the up arrow; every other subclass shows it, and
        // onOptionsItemSelected turns a tap on it into finish().
        if(!(this instanceof HomeActivity)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The home item still goes to the superclass after finish(), and every other item is left
        // to it.
        return super.onOptionsItemSelected(item);
    }

    private AsyncTask<Void, Void, String> clientSettingsFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... voids) {

            String response = NetUtils.executeGetRequest(String.format("https://apps.appvendor.example/getclientparams.php?siteid=%s",BuildConfig.CLIENT));

            // A reply needs its four colon-separated parts; any other reply, such as an error text, is ignored.
            String[] clientParams = response == null ? null : response.split("\\:");
            if(clientParams != null && clientParams.length > 3) {

                // Worked example: a reply "Y:abc:x:2\n" splits into ["Y", "abc", "x", "2\n"],
                // which stores updates flag "Y", icon color "abc" and version "2"; the third part
                // is not read. A reply "Y:abc:x:" loses its trailing empty part in split, leaves
                // three parts and is ignored.
                String clientUpdatesApp = clientParams[0].replace("\n","");
                String custTaxi = clientParams[1];
                String clientAppVersion = clientParams[3].replace("\n", "");

                AppPreferences mAppPreferences = new AppPreferences(BasicActivity.this);

                mAppPreferences.setClientUpdatesApp(clientUpdatesApp);

                // The icon color is stored only when the updates flag is exactly "Y"; any other
                // flag keeps the previously stored color.
                if (clientUpdatesApp.equals("Y")) {
                    mAppPreferences.setIconColor(custTaxi);
                }

                if (clientAppVersion != null && !clientAppVersion.isEmpty()) {
                    mAppPreferences.setAppVersion(clientAppVersion);
                }
            }

            return "";
        }
    };

    /**
     * Reports this device's stored registration id to the server so its badge count can be reset;
     * the reply is not read.
     */
    private AsyncTask<Void, Void, String> resetBadgeCountTask = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... voids) {
            AppPreferences appPreferences = new AppPreferences(BasicActivity.this);
            NetUtils.executeGetRequest("https://apps.appvendor.example/pushmessaging/resetbadgecount.php?regid=" + appPreferences.getRegId());
            return "";
        }
    };

    private void showProgressBar() {
        pBar = new ProgressDialog(BasicActivity.this);
        pBar.setTitle("Setup");
        pBar.setMessage("Please wait...");
        pBar.setCancelable(false);
        pBar.setCanceledOnTouchOutside(false);
        pBar.show();
    }

    private void dismissProgressBar() {
        if (pBar != null && pBar.isShowing()) {
            pBar.dismiss();
        }
    }

    /**
     * Downloads fileName through the API service chosen by the stored updates flag, passing the
     * stored etag for that file. The callbacks run later, and both close the progress dialog if
     * one was shown.
     */
    protected void setupInitialData(final String fileName, boolean showProgress) {
        if (showProgress)
            showProgressBar();
        AppPreferences mAppPreferences = new AppPreferences(BasicActivity.this);
        String clientUpdatesApp = mAppPreferences.getClientUpdatesApp();

        ApiService apiService = null;
        if (clientUpdatesApp.equals("Y")) {
            apiService = ApiServiceAdapter.getInstance(true);
        } else {
            apiService = ApiServiceAdapter.getInstance(false);
        }

        AppPreferences appPreferences = new AppPreferences(BasicActivity.this);
        String etag = appPreferences.getEtag(fileName);
        apiService.getHomePlist(fileName, etag, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                // The setup-done flag is recorded only on a successful download, not on a 304 or
                // any other failure.
                AppPreferences appPref = new AppPreferences(BasicActivity.this);
                appPref.setupDone();

                dismissProgressBar();
                Log.i(TAG, "Success: " + response.getBody());

                TypedInput body = response.getBody();
                // The body is written to storage under fileName before setupData receives that
                // same name.
                saveResponse(body, fileName);
                setupData(fileName);

                // The etag is stored only after the data has been handed to the subclass, and only
                // from a successful reply.
                saveEtag(fileName, response2.getHeaders());
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressBar();
                try {
                    // A 304 status (HTTP Not Modified) gets no dialog, and nothing is saved or
                    // reloaded; any other status shows the error dialog.
                    if (error.getResponse().getStatus() != 304) {
                        showErrorDialog();
                    }
                    Log.i(TAG, "Failure: " + error.getMessage() + " " + error.getResponse().getStatus());
                } catch (Exception e) {
                    // Reached when the error carries no HTTP response, so reading its status
                    // throws; this is treated like any other failure.
                    showErrorDialog();
                }
            }
        });
    }

    private void showErrorDialog() {
        // When the subclass already has data to show, the failure is silent and the screen stays
        // open.
        if (hasData()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Sorry, something went wrong. Please try again later");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BasicActivity.this.finish();
            }
        });
        // The dialog cannot be dismissed by back or an outside tap, so OK, which closes this
        // activity, is the only way out.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Lets showErrorDialog skip the error when content is already available.
     */
    protected abstract boolean hasData();

    /**
     * True as soon as any username is stored; the value itself is not checked.
     */
    protected boolean isCredentialAvailable() {
        AppPreferences appPreferences = new AppPreferences(BasicActivity.this);
        return appPreferences.getUsername() != null;
    }

    private void saveResponse(TypedInput body, String fileName) {
        FileHandler fileHandler = new FileHandler(BasicActivity.this);
        fileHandler.saveFile(body, fileName);
    }

    /**
     * Called on a successful download, after the file has been saved under fileName.
     */
    protected abstract void setupData(String fileName);

    protected void handleEvent(ScreenElement screenElement) {
        // The custom property is checked first, so a "GPS Coordinates" element opens the
        // phone-number web view whatever its type; otherwise types "url" and "landing" are matched
        // case-insensitively, and any other type does nothing.
        if(screenElement.getCustomProperty() != null && screenElement.getCustomProperty().equalsIgnoreCase("GPS Coordinates")){
            openEmergencyContactScreen(screenElement);
        } else if (screenElement.getType().equalsIgnoreCase("url")) {
            launchWebViewWithUrl(screenElement.getTypeExtra(), screenElement.getTitle(), screenElement.isProtected());
        } else if (screenElement.getType().equalsIgnoreCase("landing")) {
            launchLandingActivity(screenElement.getTypeExtra(), screenElement.getTitle());
        }
    }

    protected void launchWebViewWithUrl(String url, String title, boolean requestAuthentication) {
        Intent intent = new Intent(BasicActivity.this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("protected", requestAuthentication);

        // For this one title the prepared web view intent is never started; an external app or web
        // page is opened instead.
        if (title.equals("Uber Promo Code")) {
            PackageManager pm = getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // which switches to the browser sign-up page below.
                pm.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("uber://?action=applyPromo&client_id=UBER_CLIENT_ID&promo=UBER_PROMO_CODE"));
                startActivity(intent2);
            } catch (PackageManager.NameNotFoundException e) {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("https://m.uber.com/sign-up?client_id=UBER_CLIENT_ID"));
                startActivity(intent2);
            }
        } else {
            startActivity(intent);
        }
    }

    /**
     * Same extras as launchWebViewWithUrl plus a "scrap" extra, and started for a result so
     * onActivityResult can continue to the locate-me screen.
     */
    protected void launchWebViewWithUrlToScrapPhoneNumber(String url, String title, boolean requestAuthentication) {
        Intent intent = new Intent(BasicActivity.this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("protected", requestAuthentication);
        intent.putExtra("scrap", "telephone");
        startActivityForResult(intent, REQUEST_SCRAP_PHONE_NUMBER);
    }

    protected void launchLandingActivity(String landing, String title) {
        Intent intent = new Intent(BasicActivity.this, LandingActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("landing", landing);
        startActivity(intent);
    }

    protected void setupBackground(final LinearLayout mainLayout) {
        String backgroundFileName = getBackgroundFileName();
        // No background file name has been set, or no layout to show it, no need to go ahead
        if (backgroundFileName == null || mainLayout == null)
            return;

        // The base color shows at once and stays if the image never loads.
        mainLayout.setBackgroundColor(getResources().getColor(R.color.base_background_color));

        // The target is stored as the layout's tag to keep a strong reference to it, since Picasso
        // holds targets only weakly and an unreferenced target could be collected before the image
        // arrives.
        mainLayout.setTag(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                BitmapDrawable background = new BitmapDrawable(bitmap);
                // View.setBackground exists only from API 16 (Jelly Bean), so older devices use
                // the deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    mainLayout.setBackgroundDrawable(background);
                else
                    mainLayout.setBackground(background);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                mainLayout.setBackgroundColor(getResources().getColor(R.color.base_background_color));
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
                mainLayout.setBackgroundColor(getResources().getColor(R.color.base_background_color));
            }
        });

        Picasso picasso = Picasso.with(this);
        picasso.setIndicatorsEnabled(false);


        NetUtils netUtils = new NetUtils();
        String baseURL = netUtils.getBaseURL();
        String clientFolder = "iuoe407";
        // The base URL is concatenated directly, so it must end with a separator; with file name
        // "bg.png" the path ends in "clients/iuoe407/bg.png".
        String backgroundURL = baseURL + "clients" + File.separator + clientFolder + File.separator + getBackgroundFileName();
        picasso.load(backgroundURL).into((Target) mainLayout.getTag());
    }

    protected abstract String getBackgroundFileName();

    /**
     * Only the first header named Etag, compared case-insensitively, is stored; if the reply has
     * none, the previous etag for fileName is kept.
     */
    private void saveEtag(String fileName, List<Header> headers) {
        for (Header header : headers) {
            if (header.getName() !=  null && header.getName().equalsIgnoreCase("Etag")) {
               String etag = header.getValue();

               AppPreferences appPreferences = new AppPreferences(BasicActivity.this);
                appPreferences.setEtag(fileName,etag);
                break;
            }
        }
    }

    private void openEmergencyContactScreen(ScreenElement screenElement) {
        launchWebViewWithUrlToScrapPhoneNumber(screenElement.getTypeExtra(), screenElement.getTitle(), screenElement.isProtected());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the phone-number web view opens the locate-me screen;
        // cancelled results and other request codes are ignored.
        if (requestCode == REQUEST_SCRAP_PHONE_NUMBER && resultCode == RESULT_OK) {
            Intent myIntent = new Intent(this, LocateMeActivity.class);
            startActivity(myIntent);
        }
    }
}
