/*
 * Shows one landing page whose storage key and title arrive as intent extras. The list is filled
 * from the stored screen for that key when it exists, and setupInitialData is then called with
 * false; without a stored file it is called with true. setupData hides a leading admin-only
 * messaging entry from users whose security level is set and is not "admin". It also loads the
 * banner from the client folder under the base URL and records the background file name that
 * getBackgroundFileName returns.
 */
package com.quamelia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;

import com.squareup.picasso.Picasso;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityLandingBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;

public class LandingActivity extends BasicActivity {

    private static final String TAG = "LandingActivity";

    ActivityLandingBinding binding;
    private String landing;
    private String bgFileName;

    private ScreenAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityLandingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The "landing" key names the stored screen file that both hasData and setupData read.
        landing = getIntent().getExtras().getString("landing");
        String title = getIntent().getExtras().getString("title");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);

        // setupUI runs before any adapter exists. The click listener reads the adapter field only
        // when a click happens, so it sees the adapter set later in setupData.
        setupUI();

        FileHandler fileHandler = new FileHandler(this);

        if (fileHandler.fileExists(landing)) {
            setupData(landing);
            setupInitialData(landing, false);
        } else {
            setupInitialData(landing, true);
        }

        // Runs last, after setupData may have set bgFileName.
        setupBackground();
    }

    @Override
    protected boolean hasData() {
        FileHandler fileHandler = new FileHandler(this);
        return fileHandler.fileExists(landing);
    }

    private void setupUI() {
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScreenElement element = (ScreenElement) adapter.getItem(position);
                handleEvent(element);
            }
        });
    }

    @Override
    protected void setupData(String landing) {
        FileHandler fileHandler = new FileHandler(this);
        Screen screen = fileHandler.getScreen(this.landing);
        if (screen == null)
            return;

        AppPreferences pre = new AppPreferences(getApplicationContext());
        String secLevel = pre.getSecurityLevel();

        if (screen.getScreenElements() != null) {

            // Non-admin users don't get the admin messaging entry
            if (secLevel != null && !secLevel.equals("admin")) {

                if (screen.getScreenElements().size() > 0) {

                    if (screen.getScreenElements().get(0).getTitle().equals("Messaging (Admin Only)")) {

                        screen.getScreenElements().remove(0);
                    }
                }

            }

            adapter = new ScreenAdapter(this, screen.getScreenElements());
            binding.listView.setAdapter(adapter);

            setupUI();
        }

        Picasso mPicasso = Picasso.with(this);
        mPicasso.setIndicatorsEnabled(false);

        NetUtils util = new NetUtils();
        // The banner URL joins the base URL, "clients", the client folder and image3 with
        // File.separator, which is "/" on Android.
        mPicasso.load(util.getBaseURL() + "clients" + File.separator + "exampleclient" + File.separator + screen.getImage3()).into(binding.imageViewBanner);

        bgFileName = screen.getImage2();
        binding.tvTitle.setText(screen.getName());
    }

    protected void setupBackground() {
        super.setupBackground(binding.mainLayout);
    }

    @Override
    protected String getBackgroundFileName() {
        return bgFileName;
    }
}
