/*
 * Shows the signed-in account's name, login time, password state and verification status, and
 * offers password change, account verification in a browser, and logout. Each onResume calls
 * refreshStatus, which reads stored values through PsPushUserData and, unless verification is
 * already cached as "1", starts Getverificationstatus to ask the server. Logout confirmation
 * starts a worker thread that calls PsUserServerToolkitL.logout and waits on
 * PsUserServerToolkitL.isLogoutting, while a MyHandler message sent 120 seconds later can clear
 * that flag. onDestroy sets mDeadFlag so a late worker skips its screen updates, and the
 * "isFinish" extra makes the screen close itself 1.5 seconds after resuming.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.view.AlertDialogBuilder;

import java.util.Calendar;

/**
 * Handles clicks for the password and verify buttons itself, matching views by resource ids that
 * are looked up by name at runtime.
 */
public class MyAccountActivity extends Activity implements View.OnClickListener {
    /**
     * Static so the timeout message in MyHandler and the logout worker thread see the same value;
     * reset to false before each logout attempt.
     */
    static boolean isLogoutTimeout = false;
	/**
	 * Fetches the verification status off the main thread and maps the reply onto the status text
	 * and the verify button, which stays hidden until a reply says the account is unverified.
	 */
	private class Getverificationstatus extends AsyncTask<Void, Void, String>
	{

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread; the reply is a status number, a string starting with
            // "USS" for a server error, or null.
            return PsUserServerToolkitL.getverificationstatus(MyAccountActivity.this);
        }
        
        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "Getverificationstatus result == " + result);
            // A null reply shows "not verified" but leaves the verify button hidden, as
            // onPreExecute set it.
            if((result == null) )
            {
                StatusText.setText(PsLoginActivity.getIdentifier(
                        MyAccountActivity.this, "string",
                        "myaccount_string_statusinfo_not_verify"));                
            }
            else if(result.startsWith("USS"))
            {
                VerifyButton.setVisibility(View.GONE);
                StatusText.setText(PsLoginActivity.getIdentifier(
                        MyAccountActivity.this, "string",
                        "myaccount_string_statusinfo_getting_error"));
                
            }
            else
            {
                // Only a numeric reply reaches here: 0 means unverified, 1 verified, any other
                // number is shown as an error.
                int status = Integer.valueOf(result);
                if(status == 0)
                {
                    StatusText.setText(PsLoginActivity.getIdentifier(
                            MyAccountActivity.this, "string",
                            "myaccount_string_statusinfo_not_verify"));
                    VerifyButton.setEnabled(true);
                    VerifyButton.setVisibility(View.VISIBLE);
                }
                else if(status == 1)
                {
                    StatusText.setText(PsLoginActivity.getIdentifier(
                            MyAccountActivity.this, "string",
                            "myaccount_string_statusinfo_verified"));
                    // Caches "1" under the account name so the next refreshStatus shows "verified"
                    // without another server call.
                    PsPushUserData.setValue(MyAccountActivity.this,
                            "verificationstatus", getAccountName(),
                            "1");
                    VerifyButton.setVisibility(View.GONE);
                }
                else
                {
                    StatusText.setText(PsLoginActivity.getIdentifier(
                            MyAccountActivity.this, "string",
                            "myaccount_string_statusinfo_getting_error"));
                }
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, showing a "getting" message and hiding
            // the button so it cannot be pressed while the status is unknown.
            StatusText.setText(PsLoginActivity.getIdentifier(
                    MyAccountActivity.this, "string",
                    "myaccount_string_statusinfo_getting"));
            VerifyButton.setVisibility(View.GONE);
        }
	    
	}
    /**
     * Runs on the looper of the thread that creates it (the main thread in both uses here): what 1
     * ends a stuck logout wait, what 2 closes the screen.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOGOUT_TIMEOUT:
                    Log.w("MyAccountActivity", "  logout time out ");
                    // Clearing this flag releases the logout thread's wait loop, so the thread
                    // carries on with dismissal and finish after 120 seconds even if logout never
                    // returns.
                    PsUserServerToolkitL.isLogoutting = false;
                    isLogoutTimeout = true;
                    // Logs a timeout event with value 1; the logout thread still logs its own
                    // success event afterwards.
                    AnalyticsTracker.getInstance().trackEvent(LENOVO_ID_LOGOUT, CLK_LOGOUT_R_TIMEOUT, null, 1);
                    break;
                case 2:
                    finish();
                   break; 
                default:
                    break;
            }
        }
    }
    private final String TAG = "MyAccountActivity";
    /**
     * Event category and labels sent to AnalyticsTracker for the logout click, its completion, and
     * its timeout.
     */
    private static final String LENOVO_ID_LOGOUT = "lenovoid_logout";
    private static final String CLK_LOGOUT = "clk_logout";
    private static final String CLK_LOGOUT_R_S = "clk_logout_r_s";
    private static final String CLK_LOGOUT_R_TIMEOUT = "clk_logout_r_timeout";
    
    private TextView AccountText;
    private TextView StatusText;
    private TextView PasswordText;
    private TextView LoginTimeText;
    private Button PasswordButton;
    private Button VerifyButton;
    /**
     * DIALOG_LOGOUT is a dialog id and MSG_LOGOUT_TIMEOUT a Handler message code; they share the
     * value 1 but never meet.
     */
    private static final int DIALOG_LOGOUT = 1;
    private static final int MSG_LOGOUT_TIMEOUT = 1;
    private boolean isFinish ;
    /**
     * Taken from the launching intent; when null, a finished logout opens PsLoginActivity instead
     * of just closing this screen.
     */
    static String rid = null;

    /**
     * Set in onDestroy and read by the logout thread to decide whether to touch this screen.
     */
    boolean mDeadFlag = false;

    private String getAccountName() {
        return PsPushUserData.getValue(this,
                "LenovoUser", "UserName");
    }

    /**
     * The stored login time is a millisecond timestamp in text form; if none is stored, the
     * current time is shown instead.
     */
    private String getLoginTime() {
        String setString = PsPushUserData.getValue(this,
                "LenovoUser", "LoginTime");
        Calendar setTime = Calendar.getInstance();
        if (setString != null) {
            setTime.setTimeInMillis(Long.valueOf(setString));
        } else {
            setTime.setTimeInMillis(System.currentTimeMillis());
        }
        // Builds the result as the locale's date text, a space, then the locale's time text, both
        // from the device's format settings.
        String timeFormatString = DateFormat.getTimeFormat(this).format(
                setTime.getTime());
        String loginTime = DateFormat.getDateFormat(this).format(
                setTime.getTime())
                + " " + timeFormatString;
        return loginTime;
    }

    private boolean isLogon() {
        String status = PsPushUserData.getValue(this,
                "LenovoUser", "IsLogon");
        // Logged on only when the stored "IsLogon" value exists and parses to a number other than
        // 0.
        return (status != null && Integer.valueOf(status) != 0);
    }

    private boolean isPasswordSet() {
        // Starts true, so a logged-off user gets true without the stored value being read.
        boolean isPasswordSet = true;
        if (isLogon()) {
            String EncryptMD5Pwd = PsPushUserData.getValue(this,
                    "LenovoUser", "onkey");
            // While logged on, returns true when the stored "onkey" value is null or empty, and
            // false when it holds any text.
            isPasswordSet = EncryptMD5Pwd == null
                    || EncryptMD5Pwd.equalsIgnoreCase("") ? true : false;
        }
        return isPasswordSet;
    }
    /**
     * Called from each onResume so changes made on the password or verification screens show on
     * return.
     */
    private void refreshStatus(){
        if (isLogon()) {
            AccountText.setText(getAccountName());
            LoginTimeText.setText(getLoginTime());
            PasswordButton.setEnabled(true);
            String userverificationstatus = PsPushUserData.getValue(this, "verificationstatus", getAccountName());
            // A cached "1" settles the status at once; anything else, including nothing cached,
            // triggers a fresh server query.
            if((userverificationstatus != null) && (userverificationstatus.equals("1")))
            {
                StatusText.setText(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "myaccount_string_statusinfo_verified"));
                VerifyButton.setVisibility(View.GONE);
            }
            else
            {
                 Getverificationstatus task = new Getverificationstatus();
                 task.execute();                
            }
        } else {
            // Logged off: account and time fields are blanked and the password button is disabled,
            // though its label below is still chosen.
            AccountText.setText("");
            LoginTimeText.setText("");
            PasswordButton.setEnabled(false);
        }
        // The labels come from isPasswordSet alone, so they are set whether or not the user is
        // logged on.
        if (isPasswordSet()) {
            PasswordText.setText(PsLoginActivity.getIdentifier(this, "string",
                    "myaccount_string_passwordyes"));
            PasswordButton.setText(PsLoginActivity.getIdentifier(this, "string",
                    "myaccount_string_changepassword"));
        } else {
            PasswordText.setText(PsLoginActivity.getIdentifier(this, "string",
                    "myaccount_string_passwordno"));
            PasswordButton.setText(PsLoginActivity.getIdentifier(this, "string",
                    "myaccount_string_setpassword"));
        }
        
    }

     /**
      * Must run after setContentView, because findViewById only finds views in the inflated
      * layout.
      */
     void initViews() {
        AccountText = (TextView) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "myaccount_text_accountinfo"));
        StatusText = (TextView) findViewById(PsLoginActivity.getIdentifier(this,
                "id", "myaccount_text_statusinfo"));
        PasswordText = (TextView) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "myaccount_text_passwordinfo"));
        LoginTimeText = (TextView) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "myaccount_text_timeinfo"));
        PasswordButton = (Button) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "myaccount_button_setpassword"));
        VerifyButton = (Button) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "myaccount_button_verify"));
        // Hidden from the start; only a server reply of 0 in Getverificationstatus shows it.
        VerifyButton.setVisibility(View.GONE);
        PasswordButton.setOnClickListener(this);
        VerifyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Resource ids resolved at runtime are not constants, so an if-else chain is used in place
        // of a switch.
        int id = v.getId();
        if (id == PsLoginActivity.getIdentifier(this, "id",
                "myaccount_button_logout")) {
            showDialog(DIALOG_LOGOUT);
        } else if (id == PsLoginActivity.getIdentifier(this, "id",
                "myaccount_button_setpassword")) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            // Passes the current password state so ChangePasswordActivity knows which case it is
            // handling.
            intent.putExtra("isPasswordSet", isPasswordSet());
            startActivity(intent);
        }else if (id == PsLoginActivity.getIdentifier(this, "id",
                "myaccount_button_verify")) {
            // The verification page is built from the "uss" server base address; the else branch
            // appends a path directly, so that address is expected to end with a slash.
            String url = PsServerInfo.queryServerUrl(this,
                    "uss");
            if (url == null) {
                // With no server address nothing opens; the failure is only logged.
                Log.e(TAG," queryServerUrl is null");
            }
            else
            {
                // The default server has its verification page on a separate host
                if(url.equals("https://uss.service.example/"))
                    url = "https://passport.service.example/wauthen/verifyaccount.jsp";
                else
                    url += "wauthen/verifyaccount.jsp";
                Uri uri = Uri.parse(url);
                // ACTION_VIEW on a web address hands the page to whatever app handles it, usually
                // the browser.
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);       
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, and the custom title layout
        // applied after it, or the title is not installed.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(PsLoginActivity.getIdentifier(this, "layout", "myaccount"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                PsLoginActivity.getIdentifier(this, "layout", "title"));
        Intent intent = getIntent();
        // Both extras are read once here; rid is static, so it keeps the value from the last
        // creation of this screen.
        rid = intent.getStringExtra("rid");
        isFinish = intent.getBooleanExtra("isFinish",false);
        initViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_LOGOUT:
                // Built once per id by the showDialog mechanism and reused on later shows; only
                // the confirm button does work, cancel just closes.
                AlertDialogBuilder builder = new AlertDialogBuilder(
                        MyAccountActivity.this);
                return builder
                        .setTitle(
                                PsLoginActivity
                                        .getIdentifier(
                                                this,
                                                "string",
                                                "lenovouser_userinfo_text16"))
                        .setMessage(
                                PsLoginActivity
                                        .getIdentifier(
                                                this,
                                                "string",
                                                "lenovouser_userinfo_text17"))
                        .setPositiveButton(
                                PsLoginActivity.getIdentifier(this, "string",
                                        "lenovouser_btn_ok"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        AnalyticsTracker
                                                .getInstance()
                                                .setParam(
                                                        5,
                                                        "SPECIAL_TOKEN",
                                                        "YOUR_SPECIAL_TOKEN");
                                        // Records the logout click with value 0 before any network
                                        // work starts.
                                        AnalyticsTracker.getInstance()
                                                .trackEvent(LENOVO_ID_LOGOUT,
                                                        CLK_LOGOUT, null,
                                                        0);

                                        String text = getResources()
                                                .getString(
                                                        PsLoginActivity
                                                                .getIdentifier(
                                                                        MyAccountActivity.this,
                                                                        "string",
                                                                        "lenovouser_userinfo_logouting"));
                                        final ProgressDialog dialog = new ProgressDialog(
                                                MyAccountActivity.this);
                                        PsLoginActivity.showDialog(
                                                MyAccountActivity.this, dialog,
                                                text);
                                        // Created on the main thread with empty text; the worker
                                        // later only sets its text and shows it.
                                        final Toast logouts = Toast
                                                .makeText(
                                                        MyAccountActivity.this,
                                                        "",
                                                        Toast.LENGTH_LONG);

                                        isLogoutTimeout = false;
                                        final MyHandler handler = new MyHandler();
                                        // Arms the timeout: 120 * 1000 ms is two minutes, after
                                        // which MyHandler clears the logout flag.
                                        handler.sendEmptyMessageDelayed(
                                                MSG_LOGOUT_TIMEOUT, 120 * 1000);

                                        new Thread() {
                                            @Override
                                            public void run() {
                                                // Runs on the worker thread so the server call does
                                                // not block the screen.
                                                PsUserServerToolkitL
                                                        .logout(MyAccountActivity.this);
                                                // Checked once after logout returns; if the screen
                                                // was destroyed meanwhile, the thread ends with no
                                                // further steps.
                                                if (!mDeadFlag) {
                                                    // Wait until the logout finishes or the timeout message clears the flag
                                                    while (PsUserServerToolkitL.isLogoutting) {
                                                    }
                                                    // If logout finished before the timeout fired, the
                                                    // pending timeout message is removed so no timeout
                                                    // event is logged later.
                                                    if (!isLogoutTimeout)
                                                        handler.removeMessages(MSG_LOGOUT_TIMEOUT);
                                                    dialog.dismiss();
                                                    AnalyticsTracker
                                                            .getInstance()
                                                            .setParam(
                                                                    5,
                                                                    "SPECIAL_TOKEN",
                                                                    "YOUR_SPECIAL_TOKEN");
                                                    AnalyticsTracker
                                                            .getInstance()
                                                            .trackEvent(
                                                                    LENOVO_ID_LOGOUT,
                                                                    CLK_LOGOUT_R_S,
                                                                    null,
                                                                    1);
                                                    // When launched without a rid the user is sent to
                                                    // the login screen; with a rid this screen just
                                                    // closes.
                                                    if(rid == null){
                                                        Intent loginIntent = new Intent(
                                                                MyAccountActivity.this,
                                                                PsLoginActivity.class);
                                                        startActivity(loginIntent);
                                                    }
                                                    String loggedOutText = getResources()
                                                            .getString(
                                                                    PsLoginActivity
                                                                            .getIdentifier(
                                                                                    MyAccountActivity.this,
                                                                                    "string",
                                                                                    "lenovouser_userinfo_logouts"));
                                                    logouts.setText(loggedOutText);
                                                    logouts.show();
                                                    // Closes the account screen once logout is done or
                                                    // timed out.
                                                    finish();
    
                                                }
                                            }
                                        }.start();
                                    }
                                })
                        .setNegativeButton(
                                PsLoginActivity.getIdentifier(this, "string",
                                        "lenovouser_btn_cancel"), null).create();
            default:
                // Any other id is left to the default Activity handling.
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(
                PsLoginActivity.getIdentifier(this, "menu", "account_menu"),
                menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Tells a still-running logout thread to skip dismissing dialogs, starting activities and
        // showing the toast.
        mDeadFlag = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu's logout item opens the same confirmation dialog as the logout button.
        if (item.getItemId()==PsLoginActivity.getIdentifier(this, "id","logout")) {
            showDialog(DIALOG_LOGOUT);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with trackResume so the tracker can measure time spent on this screen.
        AnalyticsTracker.getInstance().trackPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackResume(this);
        // With the "isFinish" extra, message 2 is posted for 1500 ms later, and MyHandler then
        // finishes the screen.
        if(isFinish){
            MyHandler handler = new MyHandler();
            handler.sendEmptyMessageDelayed(2, 1500);
        }
        refreshStatus();
    }
}
