/*
 * Loads the intent's URL into a WebView with JavaScript on, after appending credential parameters
 * when the page is protected. Because the parameters are added once in onCreate, the WebView and
 * the scraping request both use the same final URL. The scrape is a separate GET on a worker
 * thread, and only setResult and finish are posted back to the UI thread.
 */
package com.quamelia;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a page with its title on the action bar. A protected page carries the stored credentials as
 * the login sends them. With scrap "telephone" the number of the page's first tel: link is stored as
 * the emergency contact and the screen finishes with RESULT_OK.
 */
public class WebViewActivity extends BasicActivity {

    /**
     * Matches an href, in any case and with spaces allowed around the equals sign, whose single-
     * or double-quoted value starts with tel:; group 1 runs to the closing quote, so
     * href='tel:5551234567' yields 5551234567.
     */
    private static final Pattern TEL_LINK = Pattern.compile("href\\s*=\\s*[\"']tel:([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        getSupportActionBar().setTitle(title);

        // The appended text starts with "&", so the url extra must already carry a query: for user
        // member, password secret and id token1, ...user.cfm?site=iuoe407&page=members gains
        // &action=applogin&username=member&password=<MD5 of secret>&deviceID=token1.
        if (getIntent().getBooleanExtra("protected", false) && isCredentialAvailable()) {
            AppPreferences pref = new AppPreferences(this);
            url = url + "&action=applogin&username=" + pref.getUsername().trim()
                    + "&password=" + StringUtils.getMD5(pref.getPassword()).trim()
                    + "&deviceID=" + pref.getRegId();
        }

        WebView webView = findViewById(R.id.webView);
        // A WebViewClient with no overrides keeps links that are tapped loading inside this
        // WebView instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        // Runs after the credentials are appended, so the scrape fetches the same URL the WebView
        // loads.
        if ("telephone".equals(getIntent().getStringExtra("scrap"))) {
            scrapPhoneNumber(url);
        }
    }

    /**
     * The GET runs off the main thread, where Android refuses network calls. A null page is
     * matched as empty text, so a failed fetch and a page without a tel: link both leave the
     * stored number alone and the screen open.
     */
    private void scrapPhoneNumber(final String url) {
        new Thread() {
            @Override
            public void run() {
                String page = NetUtils.executeGetRequest(url);
                Matcher matcher = TEL_LINK.matcher(page == null ? "" : page);
                if (matcher.find()) {
                    // Only the first match is stored, trimmed; setResult and finish have to run on
                    // the UI thread, so they are posted there.
                    new AppPreferences(WebViewActivity.this).setEmergencyContactNumber(matcher.group(1).trim());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * This screen gives the base class no data to set up and no background file.
     */
    @Override
    protected boolean hasData() {
        return false;
    }

    @Override
    protected void setupData(String fileName) {
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }
}
