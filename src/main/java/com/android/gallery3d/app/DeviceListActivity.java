/*
 * Shows the account's login state together with an ArcPage of nearby devices, switching hint views
 * as the device count changes. onCreate builds the view tree, creates a ServiceManager, and posts
 * messages 0 and 2 to DeviceListHandler, each delayed by 300 ms. The ArcPage reports back through
 * Listener: onCountChanged picks which hint to show, and onComplete finishes the activity. Every
 * view field is assigned in onCreate, so updateVisibility and showSearchingState rely on onCreate
 * having run. onDestroy releases the ArcPage and the player.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gallery3d.gadget.ArcPage;
import com.android.gallery3d.settings.SyncUtils;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.player.devices.ServiceManager;

public class DeviceListActivity extends Activity
        implements ArcPage.Listener {

    /**
     * Receives the delayed messages 0 and 2 sent at the end of onCreate.
     */
    final Handler handler = new DeviceListHandler(this);
    private TextView lenovoIdText;
    private TextView lenovoIdTitle;
    private View deviceHintView;
    private View loginView;
    private View searchDeviceView;
    private View noLoginView;
    private View searchingHintView;
    private View noDeviceHintView;
    private Button loginButton;
    private Button searchButton;
    ArcPage arcPage;
    private ServiceManager player = null;

    /**
     * mode is 0 from onResume; mode 1 with exactly one device counted switches to the searching
     * state as well.
     */
    final void updateVisibility(int mode) {
        if (SyncUtils.isLoggedIn(this)) {
            loginButton.setVisibility(View.GONE);
            noLoginView.setVisibility(View.GONE);
            lenovoIdTitle.setVisibility(View.VISIBLE);
            lenovoIdText.setVisibility(View.VISIBLE);
            // Shows the signed-in account's user name from the authentication service.
            lenovoIdText.setText(PsAuthenServiceL.getUserName(this));
            if (mode == 1 && arcPage.getDeviceCount() == 1)
                showSearchingState();
        } else {
            loginButton.setVisibility(View.VISIBLE);
            noLoginView.setVisibility(View.VISIBLE);
            lenovoIdTitle.setVisibility(View.GONE);
            lenovoIdText.setVisibility(View.GONE);
            // When not logged in, the search button and both device hints are hidden;
            // searchingHintView is left as it was.
            if (searchButton != null) {
                searchButton.setVisibility(View.GONE);
            }
            noDeviceHintView.setVisibility(View.GONE);
            deviceHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the other hints and the search button, shows the searching hint, and asks the ArcPage
     * for a refresh.
     */
    final void showSearchingState() {
        deviceHintView.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        noDeviceHintView.setVisibility(View.GONE);
        searchingHintView.setVisibility(View.VISIBLE);
        arcPage.scheduleRefresh();
    }

    @Override
    public void onComplete() {
        finish();
    }

    @Override
    public void onCountChanged(int count, boolean hasMultiDevices) {
        // Counts reported while logged out are ignored, so the hint views set by updateVisibility
        // stay as they were.
        if (SyncUtils.isLoggedIn(this)) {
            // More than one device shows the device hint. Otherwise hasMultiDevices chooses between the
            // no-device hint and the searching hint.
            if (count > 1) {
                deviceHintView.setVisibility(View.VISIBLE);
                noDeviceHintView.setVisibility(View.GONE);
                searchingHintView.setVisibility(View.GONE);
                if (searchButton != null) {
                    searchButton.setVisibility(View.VISIBLE);
                }
            } else
            if (hasMultiDevices) {
                deviceHintView.setVisibility(View.GONE);
                noDeviceHintView.setVisibility(View.VISIBLE);
                searchingHintView.setVisibility(View.GONE);
                if (searchButton != null)
                    searchButton.setVisibility(View.VISIBLE);
            } else {
                searchingHintView.setVisibility(View.VISIBLE);
                deviceHintView.setVisibility(View.GONE);
                noDeviceHintView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.msview_device_list);
        // The player is created before any view setup and released in onDestroy.
        player = new ServiceManager(getApplicationContext(), 1);
        AppLogger.info("MagicShare", (new StringBuilder(String.valueOf(getClass().getName()))).
                append(" registerd magic app").toString());
        deviceHintView = findViewById(R.id.msview_device_hint);
        noDeviceHintView = findViewById(R.id.msview_no_device_hint);
        searchingHintView = findViewById(R.id.msview_search_device_hint);
        noLoginView = findViewById(R.id.msview_nologin);
        RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.msview_device_list);
        // Both dimensions are -1, the MATCH_PARENT value, so the ArcPage fills the device list
        // layout.
        android.widget.RelativeLayout.LayoutParams layoutparams =
                new android.widget.RelativeLayout.LayoutParams(-1, -1);
        arcPage = new ArcPage(this);
        // Launch mode 0, then this activity registers as the listener for count and completion
        // callbacks.
        arcPage.setlaunchMode(0);
        arcPage.setListener(this);
        // Added hidden; the login and search views are attached to it as its top and bottom views.
        arcPage.setVisibility(View.GONE);
        relativelayout.addView(arcPage, layoutparams);
        LayoutInflater layoutinflater = LayoutInflater.from(this);
        // Inflated with no parent because ArcPage, not the layout, becomes their container.
        loginView = layoutinflater.inflate(R.layout.msview_login_view, null);
        arcPage.addTopView(loginView);
        searchDeviceView = layoutinflater.inflate(R.layout.msview_search_device_view, null);
        arcPage.addBottomView(searchDeviceView);
        // Sent before the remaining views are looked up, but delayed by 300 ms.
        handler.sendEmptyMessageDelayed(0, 300L);
        lenovoIdTitle = (TextView) findViewById(R.id.msview_lenovoid_title);
        lenovoIdText = (TextView) findViewById(R.id.msview_lenovo_id);
        loginButton = (Button) findViewById(R.id.msview_login_uss);
        loginButton.setOnClickListener(new AccountClickListener(this));
        lenovoIdText.setOnClickListener(new LoginClickListener(this));
        searchButton = (Button) findViewById(R.id.msview_search_device);
        // The search button's listener is CloseClickListener, while the login button opens
        // AccountClickListener.
        searchButton.setOnClickListener(new CloseClickListener(this));
        handler.sendEmptyMessageDelayed(2, 300L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // arcPage is created in onCreate, so it is normally non-null here; the check only skips
        // release when it is not.
        if (arcPage != null)
            arcPage.release();
        player.release();
        AppLogger.info("MagicShare", (new StringBuilder(String.valueOf(getClass().getName()))).
                append(" released magic app").toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the login-dependent views on every resume, with mode 0 so the searching state
        // is not forced.
        updateVisibility(0);
    }

}
