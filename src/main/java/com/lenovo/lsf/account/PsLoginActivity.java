/*
 * Hosts a two-page sign-in screen in which a ViewPager holds a login page and a registration page,
 * and the click handler validates input before starting network work on background threads. Each
 * worker thread reports back through MyHandler, using its own MSG_ codes and PsErrorCode results,
 * and the handler dismisses the shared progress dialog, shows an inline error or a managed dialog,
 * or chains into the next step, such as logging in right after a successful registration.
 * Third-party sign-in opens the browser and comes back through onNewIntent on a callback URI built
 * from the cached scheme; the parsed fields then either start account binding or save the login.
 * Completed logins reach finishLogin, which notifies the static callback once, sets the activity
 * result and finishes. The static fields rid, mCallback and mContext are shared across instances,
 * while username, password and the verify-code fields are instance state that the click handlers
 * write before the worker threads read them.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;
import com.lenovo.lsf.util.PsDeviceInfo;
import com.lenovo.lsf.util.SecretDes;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class PsLoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "PsLoginActivity";
	/**
	 * Request id taken from the starting or new intent. It is static, so a later instance
	 * overwrites it. It is forwarded to the binding activity and prefixes the stored key rid +
	 * "st" that finishLogin receives after a device check or on resume.
	 */
	static String rid = null;
	/**
	 * The one progress dialog for whichever operation is running. Every start* method replaces it
	 * with a new instance, and MyHandler dismisses it when a result arrives.
	 */
	ProgressDialog processDialog;
	/**
	 * Positions of the two pages in list. onCreate fills them from list.indexOf, so login is 0 and
	 * register is 1, which MyListener relies on when it treats position 0 as the login page.
	 */
	private int LoginPageIndex;
	private int RegisterPageIndex;
	private View LoginPage;
	private View RegisterPage;
	/**
	 * Container that currently hosts mError. MyListener re-points it to the selected page, and
	 * showErrorMessage and hideErrorMessage add or remove mError inside it.
	 */
	private LinearLayout ErrorLinearLayout;
	private LinearLayout thridLoginLayout;
	private LinearLayout PhoneloginLinearLayout;
	private TextView mError;
	private TextView mRegisterPage;
	private TextView mLoginPage;
	private TextView mForgetPassword;
	private TextView mProtocolMore;
	private TextView mLenovoProtocol;
	private TextView mLoginHaveNoid;
	private TextView mRegisterHaveid;
	private ImageView mCheckbox;
	/**
	 * Set in onDestroy so that a login thread finishing late does not post a failure message to a
	 * destroyed screen.
	 */
	boolean mDeadFlag = false;
	EditText LoginAccountEdit;
	EditText LoginPasswordEdit;
	EditText RegisterAccountEdit;
	EditText RegisterPasswordEdit;
	EditText RegisterPasswordAgainEdit;
	EditText RegisterVerifyCodeEdit;
	ImageView VerifyImage;
	private Button LoginButton;
	private ImageView sinaLoginButton; 
	private ImageView qqLoginButton;
	private Button RegisterButton;
	private ImageButton ChangeoneButton;
	private ImageView mPhoneLoginInfo;
	private ScrollView registScrollView ;
	private ScrollView loginScrollView ;
	private String thirdLoginType;
	private String mProtocolUrl;
	WebView webView;
	ViewPager viewPager;
	ViewGroup group;
	ViewGroup main;
	TextView textView;
	String password;
	String username;
	String VerifyId;
	String VerifyCode;
	boolean isTimeout;
	/**
	 * True while the register page is selected. It decides whether onResume refreshes the captcha
	 * and how the keyboard scroll is computed.
	 */
	boolean isRegistPage = false;
	protected boolean mRequestNewAccount = true;
	boolean isPasswordSet = true;
	ToolUtil.OneKeyInfo oneKeyInfo = null;
	/**
	 * Written from the background thread in getOnkeyPre. It is true only when a SIM is ready and
	 * the environment check agrees.
	 */
	boolean OnkeyPreStart = false;
	int oldOrientation = -1;
	/**
	 * Top offset of the content view, cached by getTopHeight and subtracted when scrolling fields
	 * above the soft keyboard. A value of 0 or less means it has not been measured yet.
	 */
	private int topHeight = 0;
	String CountryCode;
	ArrayList<View> list;
	MyHandler mHandler;
	private Object sendSms;

    /**
     * What codes for MyHandler. They share one switch with the PsErrorCode constants, so the
     * compiler rejects any value that equals one of those case labels.
     */
    private final int MSG_LOGIN = 0;
    private final int MSG_TIMEOUT = 1;
    
    private final int MSG_REGISTERED = 2;
    private final int MSG_WAIT_FOR_SOFT_KEYBOARD = 5;
    private final int MSG_GET_OLD_LOGIN_DATA = 6;
    
    /**
     * Ids passed to Activity.showDialog(int) and mapped to dialogs in onCreateDialog.
     */
    private final static int DIALOG_LOGIN_FAILURE      = 1;
    private final static int DIALOG_LOGIN_RESEND       = 2;
    private final static int DIALOG_LOGIN_RESENDS      = 3;
    private final static int DIALOG_LOGIN_RESENDF      = 4;
    private final static int DIALOG_REGISTER_FAILURE   = 5;
    private final static int DIALOG_REGISTER_RESENDS   = 6;
    private final static int DIALOG_REGISTER_RESENDF   = 7;
    private final static int  DIALOG_REGISTER_REGISTERLEGAL = 10;
    private final static int DIALOG_LOGIN_ONEKEYRESENDS = 11;
    
	
	/**
	 * Listener told about the outcome. It is static, so it is shared by every instance, and it is
	 * cleared after one notification so that back-press and finishLogin never both report.
	 */
	private static OldPsAuthenServiceL.OnAuthenListener mCallback;
	/**
	 * Application context, stored as a static field in onCreate. Handlers and dialogs use it for
	 * resource lookups after the activity is created.
	 */
	static Context mContext;
	private boolean agreeProtocol;

	private static String EX_PACKAGE_NAME_OLD = "com.lenovo.leos.pushsetting";
	private static String EX_PACKAGE_NAME = "com.lenovo.leos.pushengine";
	/**
	 * Content provider queried by getValue for login data left by the older push package.
	 */
	private static Uri EX_USERDATA_URI = Uri
			.parse("content://com.android.provider.pushsetting/userdata");
	private final static String COLUMN_SID = "sid";
	private final static String COLUMN_CONFNAME = "confname";
	/**
	 * Callback scheme, computed lazily by getSchame. onNewIntent reads it directly after calling
	 * getSchame so that it is never null there.
	 */
	private static String SCHEME = null;
	private static final int GEMINI_SIM_1 = 0;
	private static final int GEMINI_SIM_2 = 1;
	public static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";
	public static final String SERVICE_SETTING_TAG = "lenovo_service_setting_tag";
	/**
	 * Both branches do the same cleanup and differ only in the result code, RESULT_OK or
	 * RESULT_CANCELED. Clearing mCallback after the single onFinished call keeps onBackPressed
	 * from reporting the same session a second time.
	 */
	final void finishLogin(boolean result, String na) {
        Intent intent = new Intent();
        if (result) {
            if (this.processDialog != null) {
               this.processDialog.dismiss();
            }
            
            if (mCallback != null) {
                mCallback.onFinished(result, na);
            }
            mCallback = null;
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
        	if (this.processDialog != null) {
               this.processDialog.dismiss();
            }
        	if (mCallback != null) {
                mCallback.onFinished(result, na);
            }
        	mCallback = null;
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }
	
	/**
	 * Country part of the current configuration locale, for example "US" for an en-US locale.
	 * Registration sends it as CountryCode only when the language is not zh-CN.
	 */
	private String getCountryCode() {
		String cc = getResources().getConfiguration().locale.getCountry();
		Log.d(TAG, " getCountryCode ===  " + cc);
		return cc;
	}
	
	/**
	 * Resolves a resource id by name in the host package, so the layouts and strings can ship
	 * inside whatever app embeds this screen. A null context returns -1, which matches no view.
	 */
	public static int getIdentifier(Context context, String className, String name) {
        if (context == null) {
            Log.e(TAG, " getIdentifier : context is null");
            return -1;
        }
        // Ids are looked up by their plain name. Any other class gets the fixed prefix, with the
        // 11-character infix stripped first. For example, ("string", "lenovouser_btn_ok") becomes
        // prefix + "btn_ok", ("drawable", "check") becomes prefix + "check", and ("id",
        // "viewPager") stays "viewPager".
        if (className == null || className.equals("id")) {
        } else {
            // the "lenovouser_" infix some callers use is not part of the resource names
            name = "com_lenovo_lsf_" + (name.startsWith("lenovouser_") ? name.substring(11) : name);
        }
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }

	/**
	 * Runs off the UI thread because the SIM and environment checks may block. The result is only
	 * stored in OnkeyPreStart.
	 */
	private void getOnkeyPre() {
		new Thread() {
			@Override
			public void run() {
				OnkeyPreStart = isSimReady(PsLoginActivity.this)
						&& PsEnvChangeUtil.getInstance(
								PsLoginActivity.this).isOnkeyPre();
			}
		}.start();
	}
	
	/**
	 * Returns true if the name contains an "@", i.e. looks like an e-mail address.
	 * */
		public static boolean isEmaiName(String emailName) {  
			  // A null name counts as non-e-mail, so tracking calls made with a null username
			  // still choose the phone event.
			  if(emailName == null){
		    	 return false;
		    }
			 return emailName.contains("@");  
		}  

	/**
	 * 
	 * @param context
	 * @return Application is installed or not
	 */
	static boolean isInstalled(Context context) {
		// Looks up the current push package. A NameNotFoundException means it is absent, and a
		// found package also needs a non-null package name to count.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(EX_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				if (packageInfo.packageName != null) {
					return true;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Same check as isInstalled for the older package name. onCreate reads old login data when
	 * either package is present.
	 */
	static boolean isInstalledOld(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(EX_PACKAGE_NAME_OLD, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				if (packageInfo.packageName != null) {
					return true;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}
	
	
	/**
	 * Builds the service-terms page address and caches it in mProtocolUrl. A null server query
	 * returns "" instead. When the queried base equals the one hard-coded value, a different fixed
	 * base replaces it; otherwise "wauthen/serviceterms/" is appended to the queried base.
	 */
	private String getProtocolUrl(){
		mProtocolUrl = PsServerInfo.queryServerUrl(this, "uss");
		if(mProtocolUrl == null ){
			Log.e(TAG," queryServerUrl is null");
			return "";
		}
		if(mProtocolUrl.equals("https://uss.lenovomm.com/")){
			mProtocolUrl = "http://passport.lenovo.com/wauthen/serviceterms/"; 
		}else {
			mProtocolUrl = mProtocolUrl + "wauthen/serviceterms/";
		}
		
		String language = PsDeviceInfo.getLanguage(this.getApplicationContext());
		
		// Language codes shorter than two characters leave the address without a page name.
		// Otherwise the page is zh.html only for a "zh" prefix. For example, "zh-CN" gives
		// zh.html?lang=zh-CN&version=V and "fr-FR" gives en.html?lang=fr-FR&version=V, where V
		// comes from getVersionName.
		if (language != null && language.length() > 1) {
			
			String lang = language.substring(0, 2);
			if(!lang.equals("zh")){
				lang ="en";
			}
			mProtocolUrl = mProtocolUrl + lang+".html?lang=" + language + "&version="
					+ getVersionName();
		}
		Log.d(TAG ,"url ======================= " + mProtocolUrl);
		return mProtocolUrl;
	}
	
	/*
	 * Scheme used as the redirect URI of the third party login.
	 */
	private static String getSchame(Context context){
		// The scheme is the host package name plus a fixed suffix. Because the cache is static, it
		// is built from the first context that asks.
		if(SCHEME ==null ){
			SCHEME = context.getPackageName()+".openapp.lenovoid" ;
		}
		return SCHEME;
	}
	
	/**
	 * Top of the content view inside the window, which sits below the custom title. It is stored
	 * in topHeight so the keyboard handler measures it only once.
	 */
	private int getTopHeight() {
		int top = getWindow().findViewById(android.R.id.content).getTop();
		this.topHeight = top;
		return this.topHeight;
	}

	/**
	 * Reads one value from the old provider with the selection (sid="X") AND (confname="Y"). It
	 * returns null when the provider is missing, the query throws or no row matches; otherwise it
	 * returns column index 3 of the first row. The cursor is closed on both row paths.
	 */
	private String getValue(String sid, String confName) { 
		String whereClause = "(" + COLUMN_SID + "=" + '"' + sid + '"' + ") AND ("
				+ COLUMN_CONFNAME + "=" + '"' + confName + '"' + ")";
		ContentResolver cr = getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(EX_USERDATA_URI, null, whereClause, null, null);
			if (c == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (c.getCount() == 0) {
			c.close();
			return null;
		} else {
			c.moveToFirst();
			String ret = c.getString(3);
			c.close();
			return ret;
		}
	}
	
	/**
	 * Falls back to "0" only if the package lookup throws. A package with no versionName yields
	 * null, which getProtocolUrl would append as text.
	 */
	private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        String version = "0";
        String packageName = getPackageName();
        try {
            packInfo = packageManager.getPackageInfo(packageName, 0);
            version = packInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }
	
	/**
	 * Opens the terms page in the stock browser by explicit class name, so startActivity throws if
	 * that browser activity does not exist.
	 */
	private void goToProtocolMore() {

		Uri uri = Uri.parse(getProtocolUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		startActivity(intent);
	}
	
	/**
	 * removeView does nothing when mError is not attached, so this is safe to call before any
	 * error has been shown.
	 */
	private void hideErrorMessage() {
    	ErrorLinearLayout.removeView(mError);
    }
	
	/**
	 * Needs LoginPage and RegisterPage already inflated, as onCreate does first. Views are looked
	 * up on the page that owns them rather than on the activity, because the pages are only
	 * attached to the ViewPager once the adapter instantiates them.
	 */
	private void initViews() {
		ErrorLinearLayout = (LinearLayout)LoginPage.findViewById(getIdentifier(this, "id", "login_layout_error"));
		mError = (TextView) LoginPage.findViewById(getIdentifier(this, "id", "login_text_error"));
		// The error text starts detached, so no empty error row takes space until showErrorMessage
		// adds it back.
		ErrorLinearLayout.removeView(mError);
		PhoneloginLinearLayout = (LinearLayout) LoginPage.findViewById(getIdentifier(this, "id", "login_layout_phonelogin"));
		thridLoginLayout = (LinearLayout) LoginPage.findViewById(getIdentifier(this, "id", "third_login_layout"));
		loginScrollView = (ScrollView) LoginPage.findViewById(getIdentifier(this, "id", "login_scrollview"));
		mPhoneLoginInfo = (ImageView) LoginPage.findViewById(getIdentifier(this, "id", "login_phoneloginin_image"));
		registScrollView = (ScrollView)RegisterPage.findViewById(getIdentifier(this, "id", "regist_scrollview"));
		mRegisterPage = (TextView) LoginPage.findViewById(getIdentifier(this, "id", "login_text_registration"));
		mLoginPage = (TextView) RegisterPage.findViewById(getIdentifier(this, "id", "register_text_login"));
		mForgetPassword = (TextView) LoginPage.findViewById(getIdentifier(this, "id", "login_text_forgetpwd"));
		mLenovoProtocol = (TextView) RegisterPage.findViewById(getIdentifier(this, "id", "register_text_protocol"));
		
		String agreeText = getResources().getString(getIdentifier(this,"string","register_string_agree"));
		String allIn = mLenovoProtocol.getText().toString();
		int length = agreeText.length();
		// Colours the resource substring inside the full label, but only when the label holds more
		// text than the substring. For example, a label of 20 characters containing a 6-character
		// phrase at index 3 colours characters 3 to 8.
		if (allIn.length() > length) {
			int first = allIn.indexOf(agreeText);
			SpannableStringBuilder style = new SpannableStringBuilder(mLenovoProtocol.getText());
			style.setSpan(new ForegroundColorSpan(0xff2e2e2e), first,first + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mLenovoProtocol.setText(style);
		}
		mCheckbox = (ImageView) RegisterPage.findViewById(getIdentifier(this, "id", "register_image_frame"));
		// The checkbox starts in its checked look, matching agreeProtocol = true in onCreate and
		// the enabled register button below.
		mCheckbox.setBackgroundResource(getIdentifier(this, "drawable", "check"));
	
		LoginButton = (Button) LoginPage.findViewById(getIdentifier(this, "id", "login_button_login"));
		sinaLoginButton = (ImageView)LoginPage.findViewById(getIdentifier(this, "id", "login_sina"));
		qqLoginButton = (ImageView)LoginPage.findViewById(getIdentifier(this, "id", "login_qq"));
		ChangeoneButton = (ImageButton) RegisterPage.findViewById(getIdentifier(this, "id", "register_button_changeanother"));
		RegisterButton = (Button) RegisterPage.findViewById(getIdentifier(this, "id", "register_button_register"));
		LoginAccountEdit = (EditText) LoginPage.findViewById(getIdentifier(this, "id", "login_edit_account"));
		LoginPasswordEdit = (EditText) LoginPage.findViewById(getIdentifier(this, "id", "login_edit_password"));
		RegisterAccountEdit = (EditText) RegisterPage.findViewById(getIdentifier(this, "id", "register_edit_account"));
		RegisterPasswordEdit = (EditText) RegisterPage.findViewById(getIdentifier(this, "id", "register_edit_setpwd"));
		RegisterPasswordAgainEdit = (EditText) RegisterPage.findViewById(getIdentifier(this, "id", "register_edit_confirmpwd"));
		RegisterVerifyCodeEdit = (EditText) RegisterPage.findViewById(getIdentifier(this, "id", "register_edit_verifycode"));
		VerifyImage = (ImageView) RegisterPage.findViewById(getIdentifier(this, "id", "register_image_verify"));
		
		mProtocolMore = (TextView) LoginPage.findViewById(getIdentifier(this, "id", "login_protocol"));
		String inString = getResources().getString(getIdentifier(this,"string","login_string_agree"));
		String allString = mProtocolMore.getText().toString();
		int inLength = inString.length();
		// Same substring colouring as the register label, applied to the login page's protocol
		// link with its own colour.
		if (allString.length() > inLength) {
			int first = allString.indexOf(inString);
			SpannableStringBuilder style = new SpannableStringBuilder(mProtocolMore.getText());
			style.setSpan(new ForegroundColorSpan(0xff878787), first,first + inLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mProtocolMore.setText(style);
		}
		mLoginHaveNoid = (TextView) LoginPage.findViewById(getIdentifier(this, "id", "login_text_havenoid"));
		mRegisterHaveid = (TextView) RegisterPage.findViewById(getIdentifier(this, "id", "register_text_haveid"));
		
		mRegisterPage.setOnClickListener(this);
		mLoginPage.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
		mLenovoProtocol.setOnClickListener(this);
		mCheckbox.setOnClickListener(this);
		mPhoneLoginInfo.setOnClickListener(this);
		
		LoginButton.setOnClickListener(this);
		sinaLoginButton.setOnClickListener(this);
		qqLoginButton.setOnClickListener(this);
		ChangeoneButton.setOnClickListener(this);
		RegisterButton.setOnClickListener(this);
		mProtocolMore.setOnClickListener(this);
		mLoginHaveNoid.setOnClickListener(this);
		mRegisterHaveid.setOnClickListener(this);
		
		RegisterButton.setEnabled(true);
		String currentLanguage = PsDeviceInfo.getLanguage(this);
		// One-key phone login is offered only with a usable SIM and a language of exactly zh-CN,
		// ignoring case. Every other case removes the entry, and removePhoneLogin also hides the
		// third-party row outside zh-CN.
		if (isSimReady(this)  && currentLanguage.equalsIgnoreCase("zh-CN")) {
			showPhoneLogin();
		}else{
			removePhoneLogin();
		}
	}
	
	/**
	 * check Airplane Mode is true or false .
	 * @param context
	 */
	static boolean isAirplaneModeOn(Context context) {
        // Reads the system setting, where any non-zero value means airplane mode is on. The
        // one-key path refuses to start in that mode.
        return Settings.System.getInt(context.getContentResolver(), 
            Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
	/**
     * Check if sim card is available
     * 
     * @param context
     */
    public static boolean isSimReady(Context context) {
        // Ready SIM state, otherwise any readable IMSI on either slot
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM state is enough. Otherwise a non-empty IMSI on either slot, 0 or 1, also
        // counts as ready, which covers dual-SIM devices that do not report the state.
        boolean isReady = TelephonyManager.SIM_STATE_READY == telMgr
                .getSimState();
        if (!isReady) {
            String imsi1 = ToolUtil.getIMSI(context, GEMINI_SIM_1);
            String imsi2 = ToolUtil.getIMSI(context, GEMINI_SIM_2);
            isReady = (imsi1 != null && !imsi1.equals(""))
                    || (imsi2 != null && !imsi2.equals(""));
        }
        
       return isReady;
    }
	
	/**
	 * Splits a query-like string on "&" and each pair on its first "=" only, so values may
	 * themselves contain "=". Pairs without "=" are dropped, keys are trimmed, values are
	 * URL-decoded, and a repeated key keeps its last value. For example, "un=a%40b&isbd=1&x" gives
	 * {un: "a@b", isbd: "1"}.
	 */
	private HashMap<String, String> parseCallBackData(String data) {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] keyValuesStrings = data.split("&");
		if (keyValuesStrings !=null && keyValuesStrings.length >0) {
			for (int i = 0; i < keyValuesStrings.length; i++) {
				String[] keyAndValueStrings = keyValuesStrings[i].split("=", 2);
				if (keyAndValueStrings != null && keyAndValueStrings.length > 1) {
					Log.d(TAG, "map: " + keyAndValueStrings[0]);
					map.put(keyAndValueStrings[0].trim(), URLDecoder.decode(keyAndValueStrings[1]));
				}
			}
		}
		return map;
	}
	
	/**
	 * Fetches a new captcha bitmap on a worker thread and applies it on the main looper, since
	 * views may only be touched on the UI thread. Both outcomes hide the title-bar spinner that
	 * the change button turns on.
	 */
	final void refreshVerifyImage() {
		new Thread() {
			@Override
			public void run() {
				try {
					 Bitmap bitmap = ToolUtil.getVerifyImage(
							PsLoginActivity.this, TAG);
					if (bitmap != null) {
						sendVerifyImageResultMsg(true , bitmap);
					} else {
						sendVerifyImageResultMsg(false , null);
					}
				} catch (PException e) {
					sendVerifyImageResultMsg(false , null);
				}catch (Exception e){
					sendVerifyImageResultMsg(false , null);
				}
			}
			
			private void sendVerifyImageResultMsg(boolean status, Bitmap bm){
				final Bundle data = new Bundle();
				Message msg = new Message();
				data.putParcelable("VerifyImage", bm);
				data.putBoolean("isSuccess", status);
				msg.setData(data);
				// VerifyId is read from the toolkit in the same UI step that shows the bitmap, so
				// the id sent with registration belongs to the image on screen.
				if(status == true){
					if(bm != null){
						new Handler(getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								setProgressBarIndeterminateVisibility(false);
								VerifyImage.setImageBitmap(((Bitmap)(data.getParcelable("VerifyImage"))));
								VerifyId = ToolUtil.getVerifyId();
							}
						});
					}	
				}else{
					// A null bitmap or any exception shows the failure drawable instead. VerifyId
					// keeps its previous value in that case.
					new Handler(getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							setProgressBarIndeterminateVisibility(false);
							if(VerifyImage != null){
								VerifyImage.setImageResource(getIdentifier(mContext, "drawable", "verify_failed")); //show failure image.
							}
						}
					});
				}			
			}
		}.start();
	}
	
	/**
	 * Always removes the one-key image. Outside zh-CN it also hides the whole third-party row and
	 * the protocol link, which only appear for that language.
	 */
	private void removePhoneLogin() {
		PhoneloginLinearLayout.removeView(mPhoneLoginInfo);
		String currentLanguage = PsDeviceInfo.getLanguage(this);
		if (!currentLanguage.equalsIgnoreCase("zh-CN")) {
			thridLoginLayout.setVisibility(View.GONE);
			mProtocolMore.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts an empty message with the given what to mHandler, so it needs onCreate to have created
	 * the handler first.
	 */
	final void sendMessageDelayed(int what, long delay) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		mHandler.sendMessageDelayed(msg, delay);
	}
	/**
	 * Sets the listener notified when the login finishes or is cancelled.
	 */
	public static void setCallback(OldPsAuthenServiceL.OnAuthenListener listener) {
		mCallback = listener;
	}
	
	/**
	 * Resolves the resource id to text and forwards to the static overload. It is not
	 * Activity.showDialog(int), which shows a managed dialog by id.
	 */
	private void showDialog(ProgressDialog temp, int idString) {
		showDialog(this, temp, getResources().getString(idString));
	}
	
	/**
	 * Configures the progress dialog as indeterminate and not cancellable, so the user cannot
	 * dismiss it while a worker runs; only a result message or a finish path closes it. The custom
	 * layout is set after show(), so it replaces the content the dialog built when shown, and the
	 * message is written into that layout's own text view.
	 */
	public static void showDialog(Context context, 
            ProgressDialog dialog, String msg) {
        dialog.setMessage(msg);
        dialog.setTitle("");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(
                getIdentifier(context, "layout", "progress_dialog_holo"), null);
        TextView textView = (TextView) customView.findViewById(
                getIdentifier(context, "id", "message"));
        textView.setText(msg);
        
        dialog.setContentView(customView);
    }
	
	/**
	 * mError is removed before being added again because a view that already has a parent cannot
	 * be added to another one. Calling this twice in a row just swaps the text.
	 */
	private void showErrorMessage(int id) {
    	ErrorLinearLayout.removeView(mError);
    	mError.setText(id);
		ErrorLinearLayout.addView(mError);
    }

	private void showErrorMessage(String str) {
    	ErrorLinearLayout.removeView(mError);
    	mError.setText(str);
		ErrorLinearLayout.addView(mError);
    }
	
	/**
	 * Removing first keeps addView from failing when the image is still attached. The third-party
	 * row is made visible again after removePhoneLogin may have hidden it.
	 */
	private void showPhoneLogin() {
		removePhoneLogin();
		PhoneloginLinearLayout.addView(mPhoneLoginInfo);
		thridLoginLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Copies each OAuth field from the parsed callback into extras under the same keys; fields
	 * missing from the callback become null extras. rid is passed along so the binding screen can
	 * continue the same request.
	 */
	private void startBindingActivity(HashMap<String, String> map) {
		Log.d(TAG, "HHH ========== startBindingActivity");
		Intent intent = new Intent(this, AccountBindingActivity.class);
		intent.putExtra(ThirdPartyLoginConstants.APPKEY, map.get(ThirdPartyLoginConstants.APPKEY));
		intent.putExtra(ThirdPartyLoginConstants.ACCESSTOKEN, map.get(ThirdPartyLoginConstants.ACCESSTOKEN));
		intent.putExtra(ThirdPartyLoginConstants.REFRESHTOKEN, map.get(ThirdPartyLoginConstants.REFRESHTOKEN));
		intent.putExtra(ThirdPartyLoginConstants.OAUTHVERSION, map.get(ThirdPartyLoginConstants.OAUTHVERSION));
		intent.putExtra(ThirdPartyLoginConstants.SCREENNAME, map.get(ThirdPartyLoginConstants.SCREENNAME));
		intent.putExtra(ThirdPartyLoginConstants.TID, map.get(ThirdPartyLoginConstants.TID));
		intent.putExtra(ThirdPartyLoginConstants.EMAIL, map.get(ThirdPartyLoginConstants.EMAIL));
		intent.putExtra(ThirdPartyLoginConstants.NAME, map.get(ThirdPartyLoginConstants.NAME));
		intent.putExtra(ThirdPartyLoginConstants.EXISTED, map.get(ThirdPartyLoginConstants.EXISTED));
		intent.putExtra(ThirdPartyLoginConstants.THIRDDESC, map.get(ThirdPartyLoginConstants.THIRDDESC));
		intent.putExtra(ThirdPartyLoginConstants.PROFILEIMAGEURL, map.get(ThirdPartyLoginConstants.PROFILEIMAGEURL));
		intent.putExtra(ThirdPartyLoginConstants.OTHERINFO, map.get(ThirdPartyLoginConstants.OTHERINFO));
		intent.putExtra(ThirdPartyLoginConstants.REVEAL_SCREENNAME, map.get(ThirdPartyLoginConstants.REVEAL_SCREENNAME));
		intent.putExtra("rid", rid);
        startActivity(intent);
	}
	
	/**
	 * isAutoLogin selects between the one-key phone login, which uses username and CountryCode,
	 * and a password login with username and password. Both read instance fields that the caller
	 * must have set first. The tracking event and the progress text differ by mode, and the
	 * network call runs on a new thread.
	 */
	final void startLoginProcess(final boolean isAutoLogin) {
    	if (!isAutoLogin) {
    		AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","QJFOKY5F65WI");
    		AnalyticsTracker.getInstance().trackEvent("lenovoid_login", isEmaiName(username)?"clk_login_n_email":"clk_login_n_phone", username, 0);
        	
    	}
    	this.processDialog = new ProgressDialog(this);
    	if (isAutoLogin) {
    		 showDialog(this.processDialog, getIdentifier(mContext, "string", "login_string_verifing"));
    	} else {
    		 showDialog(this.processDialog, getIdentifier(mContext, "string", "lenovouser_login_progess"));
    	}
    	// The toast is created here on the UI thread because Toast.makeText needs a Looper, which
    	// the worker thread lacks. It is shown later from the confirmation button.
    	final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
    	new Thread() {
            @Override
            public void run() {
                boolean isSuccess = false;
                String user = null;
                String result = null;
                try {
                	   if (isAutoLogin) {
                           isSuccess = PsUserServerToolkitL.oneKeyPhoneLogin(PsLoginActivity.this, 
                                        PsLoginActivity.this.username, CountryCode);
                           
                       } else {
                	      user = PsUserServerToolkitL.login(PsLoginActivity.this, PsLoginActivity.this.username, PsLoginActivity.this.password);
                          result = user;
                          // A non-null user string is the success signal. The account is then
                          // stored either as a system account or as saved login info, depending on
                          // whether the ICS package is present, and the due check is started.
                          if (user != null) {
                              isSuccess = true;
                              if(PsCheckEnvUtil.isICSApkInstalled(PsLoginActivity.this)) {
                                  PsUserServerToolkitL.addLenovoAccount(PsLoginActivity.this, 
                                          user, null);
                              } else {
                                  PsUserServerToolkitL.saveLoginInfo(PsLoginActivity.this, user, null);
                              }
                              PsAuthenServiceL.startDueCheck();
                          }
                       }
                } catch (PException e) {
                    // The failure is sent to the handler, which dismisses the dialog and shows the
                    // mapped error; after onDestroy nothing is sent.
                    if(!mDeadFlag){
                        Message m;
                        m = mHandler.obtainMessage(PsErrorCode.RCODE_LOGIN_FAILURE, e);
                        m.sendToTarget();
                    }
                }
                // A password login finishes at once. A one-key login first shows a notice, and
                // finishLogin runs only when that notice is dismissed, whichever way it closes.
                if (isSuccess && username != null
    	                 && PsLoginActivity.this.processDialog != null) {
    	                final String loginResult = result;
    	                if (!isAutoLogin) {
    	                    finishLogin(true, loginResult);
    	                    return;
    	                }
    	                runOnUiThread(new Runnable() {
    	                    public void run() {
    	                processDialog.dismiss();
    	            	final AlertDialog alertDialog = new AlertDialogBuilder(PsLoginActivity.this)
    	            	                .setTitle(getIdentifier(mContext,"string","lenovouser_onekeytip_title"))
    	            	                .setMessage(getIdentifier(mContext,"string","lenovouser_onekeytip_context"))
    	            	                .setButton(AlertDialog.BUTTON_POSITIVE,
    	            	                             getIdentifier(mContext,"string","lenovouser_onekeytip_btn"),
    	            	                             new DialogInterface.OnClickListener() {
    	            	                                 public void onClick(
    	            	                                         DialogInterface dialog,
    	            	                                         int which) {
    	            	                                     toast.show();
    	            	                                 }
    	            	                })
    	            	                .create();
    	            	if (alertDialog != null) {
    	            		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    	            			public void onDismiss(DialogInterface dialog) {
    	            				finishLogin(true, loginResult);
    	            			}
    	            		});
	            			AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","QJFOKY5F65WI");
	            			AnalyticsTracker.getInstance().trackEvent("lenovoid_action", "show_notice", null, 0);
    	            		alertDialog.show();
    	            	}
    	                    }
    	                });
                 } else if (!isSuccess) {
                     runOnUiThread(new Runnable() {
                         public void run() {
                             if (processDialog != null) {
                                 processDialog.dismiss();
                             }
                         }
                     });
                 }
            }
        }.start();
	}
	
	/**
	 * msg is the progress text that the caller chooses for e-mail or phone accounts. The result
	 * goes to the handler as a resend success or failure, which opens the matching follow-up
	 * dialog.
	 */
	final void startLoginResendProcess(String msg) {
    	this.processDialog = new ProgressDialog(this);
    	showDialog(this, this.processDialog, msg);
    	new Thread() {
            @Override
            public void run() {
                try {
                     PsUserServerToolkitL.loginResend(PsLoginActivity.this, 
                                 PsLoginActivity.this.username);
                     Message m;
                     m = mHandler.obtainMessage(PsErrorCode.RCODE_LOGIN_RESEND_SUCCESS);
                     m.sendToTarget();
                } catch (PException e) {
                    Message m;
                    m = mHandler.obtainMessage(PsErrorCode.RCODE_LOGIN_RESEND_FAILURE, e);
                    m.sendToTarget();
                }
            }
        }.start();
    }
	
    /**
     * The toolkit receives mHandler so it can report progress while it obtains one-key
     * credentials. On success the phone number and password go into username and password, and a
     * login message is queued.
     */
    final void startOneKeyRegisterProgress() {
    	AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","QJFOKY5F65WI");
    	AnalyticsTracker.getInstance().trackEvent("lenovoid_login","clk_login_onekey",null,0);
    	this.processDialog = new ProgressDialog(PsLoginActivity.this);
		showDialog(this.processDialog,getIdentifier(mContext,"string","login_string_sendrequest"));
		new Thread(){
			@Override
			public void run() {
				boolean outTime = false;
				try {
					ToolUtil.OneKeyInfo info = PsUserServerToolkitL.getOneKeyRegisterInfo(
							PsLoginActivity.this, mHandler, TAG);
					if (info != null) {
						username = info.phoneNumber;
						password = info.mPassword;
						mHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(mContext, getIdentifier(mContext,"string","onekey_startRegistMsg"),
										Toast.LENGTH_LONG).show();
							}
						});
						// A timed-out result is reported as MSG_TIMEOUT with the info object and
						// stops here. Otherwise a login is queued only when both credentials are
						// present, and a null info sends nothing.
						outTime = info.isTimeout;

						if (outTime) {
							mHandler.sendMessage(mHandler.obtainMessage(
									MSG_TIMEOUT, info));
							return;
						}
						if (username != null && password != null) {
							mHandler.sendEmptyMessage(MSG_LOGIN);
						}
					}
				} catch (PException e) {
					e.printStackTrace();
					Message m = mHandler.obtainMessage(PsErrorCode.RCODE_ONEKEY_REGISTER_ERR, e);  
					m.sendToTarget();
				} catch (Exception e) {
					Message m = mHandler.obtainMessage(PsErrorCode.RCODE_ONEKEY_REGISTER_ERR, e);  
					m.sendToTarget();
				}
			}
		}.start();
    }
    
    /**
     * Sends username, password, VerifyCode, VerifyId and CountryCode, all set by the register
     * click. A non-null reply becomes RCODE_REGISTER_SUCCESS, which then logs in with the same
     * credentials. A null reply is sent without an exception, so the handler shows the text for
     * code "-1".
     */
    final void startRegisterProgress() {
    	AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","QJFOKY5F65WI");
    	AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "clk_signup", this.username, 0);
    	this.processDialog = new ProgressDialog(this);
    	showDialog(this.processDialog, getIdentifier(mContext, "string", "lenovouser_register_progess"));
    	new Thread() {
            @Override
            public void run() {
                try {
                		if (PsUserServerToolkitL.register(PsLoginActivity.this, PsLoginActivity.this.username, 
                                PsLoginActivity.this.password, PsLoginActivity.this.VerifyCode, VerifyId,CountryCode) != null) {
                            Message m;
                            m = mHandler.obtainMessage(PsErrorCode.RCODE_REGISTER_SUCCESS);
                            m.sendToTarget();
                        } else {
                            mHandler.obtainMessage(PsErrorCode.RCODE_REGISTER_FAILURE).sendToTarget();
                        }
                } catch (PException e) {
                    Message m = mHandler.obtainMessage(PsErrorCode.RCODE_REGISTER_FAILURE, e);
                    m.sendToTarget();
                }catch (Exception e) {
                    Message m = mHandler.obtainMessage(PsErrorCode.RCODE_REGISTER_FAILURE, e);
                    m.sendToTarget();
                }
            }
        }.start();
    }
    
    /**
     * Needs a non-null username. Accounts containing "@" get the e-mail progress text and all
     * others the phone text; the handler shows the matching resend dialog afterwards.
     */
    final void startRegisterResendProgress() {
    	this.processDialog = new ProgressDialog(this);
    	if (this.username.contains("@")) {
    		 showDialog(this.processDialog, getIdentifier(mContext, "string", "lenovouser_register_sendprogess"));
    	} else {
    		 showDialog(this.processDialog, getIdentifier(mContext, "string", "lenovouser_register_sendprogess1"));
    	} 
    	new Thread() {
            @Override
            public void run() {
                try {
                     PsUserServerToolkitL.registerResend(PsLoginActivity.this, 
                            PsLoginActivity.this.username);
                     Message m;
                     m = mHandler.obtainMessage(PsErrorCode.RCODE_REGISTER_RESEND_SUCCESS);
                     m.sendToTarget();
                } catch (PException e) {
                    Message m;
                    m = mHandler.obtainMessage(PsErrorCode.RCODE_REGISTER_RESEND_FAILURE, e);
                    m.sendToTarget();
                }
            }
        }.start();
    }
    
    /**
     * start third party login 
     * @param loginType "sina" or "qqsns"
     */
	private void startThirdLogin(String loginType) {
    	// thirdLoginType is remembered so that onNewIntent accepts the callback and picks the
    	// tracking labels. "qqsns" maps to the qq events and every other value to the sina events.
    	thirdLoginType = loginType;
    	AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","QJFOKY5F65WI");
    	AnalyticsTracker.getInstance().trackEvent("lenovoid_login", this.thirdLoginType.equals("qqsns") ? "clk_login_qq" : "clk_login_sina", null, 0);
		String serverUrl = PsServerInfo.queryServerUrl(this, "uss") + "wauthen/oauth?";
		String pid = PsPushUserData.getPidAndPwd(this, 0); 
		// The device id is sent encrypted through SecretDes. redirect.uri carries the cached
		// scheme, so the browser returns the result to this activity through onNewIntent.
		String edi = SecretDes.getEncString(PsDeviceInfo.getDeviceId(this));
		String url = serverUrl + "source=" 
		            + ToolUtil.getSource(this) 
		            + "&dit="
					+ PsDeviceInfo.getDeviceidType(this) 
					+ "&edi=" + edi 
					+ "&dc="
					+ PsDeviceInfo.getDeviceCategory(this) 
					+ "&dv="
					+ PsDeviceInfo.getDeviceVendor(this) 
					+ "&dm="
					+ PsDeviceInfo.getDeviceModel(this) 
					+ "&os="
					+ "android" 
					+ "&ov="
					+ PsDeviceInfo.getOsVersion(this) 
					+ "&cn="
					+ getPackageName()
					+ "&cv="
					+ PsDeviceInfo.getAppVersion(this) 
					+ "&d="
					+ "small" 
					+ "&n=" 
					+ loginType 
					+ "&redirect.uri="+ getSchame(this) 
					+ "&ctx= 999999" 
					+ "&lang=" 
					+ PsDeviceInfo.getLanguage(this);
		// pid is added only when one is stored, so a device without it still gets a valid request.
		if(pid !=null){ 
			url = url+ "&pid="+ pid;
		}
		Log.d(TAG, "HHHHHHHHHH url == " + url);
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		Package pk = Package.getPackage("com.android.browser");
		String sdk = PsDeviceInfo.getOsSdkVersion(this);
		Log.d(TAG, "HHHHHHHHHH sdk version  ==== " + sdk);
		int sdkInt ;
		try{
			// A missing SDK string counts as -1. A non-numeric one throws, and the catch below
			// then skips launching the browser.
			sdkInt = sdk != null ?Integer.valueOf(sdk):-1;
			// The explicit stock browser class is used only when Package.getPackage finds that
			// package and the SDK is below 16. Otherwise the system chooses a handler for the VIEW
			// intent.
			if (pk != null && sdkInt < 16) {
				Log.d(TAG, "HHHHHHHHHH pk!=null ");
				it.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
			} else {
				Log.d(TAG, "HHHHHHHHHH pk==null ");
			}
			// NO_HISTORY keeps the browser page off the back stack once the callback returns here.
			it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(it);
		}catch (Exception e) {
		}
    }
    
    /**
     * Handles a callback whose binding flag is "1". It saves the returned user, the ticket under
     * LPSUTGT and TTL as the login, adds a system account when the ICS package exists, and caches
     * the name for the login field.
     */
    private void startThirdLoginProcess(HashMap<String, String> thirdLoginData ) {
    	this.processDialog = new ProgressDialog(this);
		showDialog(this.processDialog, getIdentifier(mContext, "string", "lenovouser_login_progess"));
		username = thirdLoginData.get(ThirdPartyLoginConstants.UN);
		if (PsCheckEnvUtil.isICSApkInstalled(this)) {
			PsUserServerToolkitL.addLenovoAccount(this, username, null);
		}
		PsUserServerToolkitL.saveLoginInfo(this, thirdLoginData.get(ThirdPartyLoginConstants.UN), 
				null, thirdLoginData.get(ThirdPartyLoginConstants.LPSUTGT), thirdLoginData.get(ThirdPartyLoginConstants.TTL));
		
		AnalyticsTracker.getInstance()
				.setParam(5, "SPECIAL_TOKEN",
						"QJFOKY5F65WI");
		AnalyticsTracker.getInstance().trackEvent(
				"lenovoid_login",
				(thirdLoginType.equals("qqsns")?"clk_login_qq_r_s":"clk_login_sina_r_s"),
				username, 0);

		PsPushUserData.setValue(this, "DataCache", "UserName", username);
		
		// A flag of "0" also stores the current password, or a fixed fallback when password is
		// null, under the "onkey" key.
		String flag = thirdLoginData.get("flag");
		if (flag !=null && flag.equals("0")) {
			Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHH flag ===================== 0");
			PsPushUserData.setValue(this, "LenovoUser", "onkey", password ==null?"1234":password);
		}
		
		// With a request id, the device is checked on a worker thread. Success posts
		// RCODE_USS_CHECK_DEVICE_SUCCESS, which finishes with the value stored under rid + "st";
		// failure posts the exception for the error text. Without rid, nothing more happens here.
		if (rid != null) {
			new Thread() {
				@Override
				public void run() {
					try {
						PsUserServerToolkitL
								.thirdLoginCheckDeviceOK(PsLoginActivity.this);
					} catch (PException e) {
						Message m = mHandler.obtainMessage(PsErrorCode.RCODE_USS_CHECK_DEVICE_FAILURE, e);
						m.sendToTarget();
						return;
					}
					Message m = new Message();
					m.what = PsErrorCode.RCODE_USS_CHECK_DEVICE_SUCCESS;
					mHandler.sendMessage(m);
				}
			}.start();
		}
    }

    @Override
    public void onBackPressed() {
    	// super finishes the activity. The callback then hears a "cancel" failure, unless
    	// finishLogin has already cleared it.
    	super.onBackPressed();
    	if (mCallback != null) {
            mCallback.onFinished(false, "cancel");
            mCallback = null;
        }
    }
  
    @Override
	public void onClick(View v) {
        // Ids are resolved through getIdentifier on every click, because the resource ids are
        // looked up by name at run time and cannot be used as switch constants.
        int id = v.getId();
		if  (id == getIdentifier(this, "id", "login_text_registration") 
				|| id == getIdentifier(this, "id", "login_text_havenoid")) {
        	viewPager.setCurrentItem(RegisterPageIndex, true);  
        } else if (id == getIdentifier(mContext, "id", "register_text_login") 
        		|| id == getIdentifier(mContext, "id", "register_text_haveid")) {
        	viewPager.setCurrentItem(LoginPageIndex, true);
        } else if (id == getIdentifier(mContext, "id", "register_image_frame")) {
        	// Toggles agreement with the terms. Unchecking disables the register button and greys
        	// its text, and checking again restores both.
        	agreeProtocol = !agreeProtocol;
        	if (agreeProtocol) {
        		mCheckbox.setBackgroundResource(getIdentifier(mContext, "drawable", "check"));
        		RegisterButton.setEnabled(true);
        		RegisterButton.setTextColor(0xff2e2e2e);
        	} else {
        		mCheckbox.setBackgroundResource(getIdentifier(mContext, "drawable", "frame"));
        		RegisterButton.setEnabled(false);
        		RegisterButton.setTextColor(Color.GRAY);
        	}
        } else if (id == getIdentifier(mContext, "id", "login_text_forgetpwd")) {
        	Intent intent = new Intent(this, ForgetPasswordActivity.class);
        	// Passes the text currently in the login field, possibly empty, so the reset screen
        	// can prefill it.
        	intent.putExtra("username", this.LoginAccountEdit.getText().toString());
	        startActivity(intent);
        } else if (id == getIdentifier(mContext, "id", "register_text_protocol")) {
        	showDialog(DIALOG_REGISTER_REGISTERLEGAL);
        } else if (id == getIdentifier(mContext, "id", "login_button_login")) {
				hideErrorMessage();
				username = LoginAccountEdit.getText().toString();
				password = LoginPasswordEdit.getText().toString();
				// Checks run in order and stop at the first failure, which focuses the offending
				// field. The rules are a non-empty account and password, a password of 4 to 20
				// characters, and an account that contains "@" or is exactly 11 characters long.
				// For example, a 10-character account without "@" fails and an 11-character one
				// passes.
				if (username.length() == 0) {
					showErrorMessage(getIdentifier(mContext, "string",
							"lenovouser_login_error5"));
					LoginAccountEdit.requestFocus();
				} else if (password.length() == 0) {
					showErrorMessage(getIdentifier(mContext, "string",
							"lenovouser_login_error4"));
					LoginPasswordEdit.requestFocus();
				}
				else if (password.length() < 4 || password.length() > 20) {
					showErrorMessage(getIdentifier(mContext, "string",
							"lenovouser_register_error3"));
					LoginPasswordEdit.requestFocus();
				} else if (!username.contains("@") && username.length() != 11) {
					showErrorMessage(getIdentifier(mContext, "string",
							"lenovouser_login_error7"));
					LoginAccountEdit.requestFocus();
				} else {
					startLoginProcess(false);
				}
			} else if (id == getIdentifier(mContext, "id", "register_button_register")) {
        	hideErrorMessage();
        	username = RegisterAccountEdit.getText().toString();
        	password = RegisterPasswordEdit.getText().toString();
        	// Registration requires a non-blank account, a password and its confirmation. The
        	// password must be 4 to 20 characters, and a password outside that range is cleared
        	// before the error shows. Both entries must then match before the verify code is
        	// checked.
        	if (username.trim().length() == 0) {
        		showErrorMessage(getIdentifier(mContext, "string", "username_not_null"));
        		RegisterAccountEdit.requestFocus();
        	} else if (password.length() == 0) {
        		showErrorMessage(getIdentifier(mContext, "string", "password_not_null"));
        		RegisterPasswordEdit.requestFocus();
        	} else {
        		String sencedPwd = RegisterPasswordAgainEdit.getText().toString();
        		if (sencedPwd.length() == 0) {
        			showErrorMessage(getIdentifier(mContext, "string", "senced_password_not_null"));
        			RegisterPasswordAgainEdit.requestFocus();
        		} else if (password.length() < 4 || password.length() > 20) {
        			RegisterPasswordEdit.setText("");
        			showErrorMessage(getIdentifier(mContext, "string", "lenovouser_register_error3"));
        			RegisterPasswordEdit.requestFocus();
        		} else if (!password.equals(sencedPwd)) {
        			showErrorMessage(getIdentifier(mContext, "string", "lenovouser_register_error4"));
        			RegisterPasswordAgainEdit.requestFocus();
        		} else {
        			VerifyCode = RegisterVerifyCodeEdit.getText().toString();
        			if (VerifyCode.length() == 0 ) {
        				showErrorMessage(getIdentifier(mContext, "string", "forgetfail_string_empty_verify_code"));
        				RegisterVerifyCodeEdit.setText("");
        				RegisterVerifyCodeEdit.requestFocus();
        				onResume();
        			} else if (VerifyCode.length() <=4)
        				{
        				showErrorMessage(getIdentifier(mContext, "string", "lenovouser_register_error5"));
        				RegisterVerifyCodeEdit.setText("");
        				RegisterVerifyCodeEdit.requestFocus();
        				onResume();
        			} else {
        				// CountryCode is sent only for languages other than zh-CN, taken from the
        				// locale country; in zh-CN it is reset to null so that an earlier value is
        				// not reused.
        				String currentLanguage = PsDeviceInfo.getLanguage(this);
        				if(!currentLanguage.equalsIgnoreCase("zh-CN")){
        					CountryCode = getCountryCode();
        					Log.d(TAG , "CountryCode == " + CountryCode);
        				}else{
        					CountryCode = null ;
        				}
        				startRegisterProgress();
        			}
        		}
        	}
        } else if (id == getIdentifier(mContext, "id", "register_button_changeanother")) {
        	// Turns on the title-bar spinner that refreshVerifyImage turns off when its result
        	// arrives.
        	setProgressBarIndeterminateVisibility(true);
        	AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","QJFOKY5F65WI");
            AnalyticsTracker.getInstance().trackEvent("lenovoid_signup","clk_captcha", null, 0);
        	refreshVerifyImage();
        } else if (id == getIdentifier(mContext, "id", "login_phoneloginin_image")) {
        	// One-key login needs the phone network, so airplane mode only shows a toast.
        	if (isAirplaneModeOn(this)) {
        		Toast.makeText(this, getIdentifier(mContext, "string", "onekey_airplanemode"), Toast.LENGTH_LONG).show();
        	} else {
        		startOneKeyRegisterProgress();
        	}
        } else if (id ==  getIdentifier(mContext, "id", "login_sina")){
        	startThirdLogin("sina");
        } else if(id == getIdentifier(mContext, "id", "login_qq")){
        	startThirdLogin("qqsns");
        } else if (id == getIdentifier(mContext, "id", "login_protocol")) {
        	showDialog(DIALOG_REGISTER_REGISTERLEGAL);
        } 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The order matters here. Tracking is initialised before any event is sent, mContext is
	    // stored before the handlers use it, and the intent's rid and source are recorded before
	    // any login can start.
	    super.onCreate(savedInstanceState);
	    if(!AnalyticsTracker.getInstance().isTrackerInitialized()){
	        AnalyticsTracker.getInstance().initialize(this);
	    }
	    getOnkeyPre();
	    mContext = getApplicationContext();
	    
	    Intent intent = getIntent();
        rid = intent.getStringExtra("rid");
        
        String source = intent.getStringExtra("source");
        
        ToolUtil.setSource(source);

	    this.username = intent.getStringExtra("username");
        this.password = intent.getStringExtra("password");
        // Non-blank username and password passed in the intent start a password login at once,
        // without user input.
        if(this.username !=null && this.username.trim().length() > 0
        		&&this.password != null && this.password.trim().length() > 0){
        	startLoginProcess(false);
        }
        agreeProtocol = true;
        mHandler = new MyHandler() ;
        // When either push package is present, a message asks MyHandler to read login data left by
        // the older package and log in with it.
        if (isInstalled(mContext) || isInstalledOld(mContext)) {
			mHandler.sendEmptyMessage(MSG_GET_OLD_LOGIN_DATA);
		}
        sendSms = new Object();
	
        LayoutInflater mInflater = getLayoutInflater();
        LoginPage = mInflater.inflate(this.getIdentifier(
				this, "layout", "login"), null);
        RegisterPage = mInflater.inflate(this.getIdentifier(
				this, "layout", "register"), null);
        
        // The page order fixes the indices: login is 0 and register is 1.
        this.list = new ArrayList<View>();
        list.add(LoginPage);
        list.add(RegisterPage);
        
        LoginPageIndex = list.indexOf(LoginPage);
        RegisterPageIndex = list.indexOf(RegisterPage);
        
        KeyboardLayout out = (KeyboardLayout)mInflater.inflate(this.getIdentifier(
				this, "layout", "uilayout"), null);
        // When the soft keyboard opens, the scroll is delayed by 200 ms so the layout can finish
        // resizing before field positions are measured.
        out.setOnkbdStateListener(new KeyboardLayout.OnkbdStateListener() {
			public void onKeyboardOpen() {
				Message m = new Message();
				m.what = MSG_WAIT_FOR_SOFT_KEYBOARD;
				mHandler.sendMessageDelayed(m, 200);
			}
			public void onKeyboardClose() {
			}
		});
        this.viewPager = (ViewPager)out.findViewById(this.getIdentifier(
                this, "id", "viewPager"));
        // requestWindowFeature must come before setContentView, which the framework enforces. The
        // custom title layout can only be set once content exists, hence the call after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(out);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, getIdentifier(this,"layout","title"));
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyListener());
		// initViews runs after the adapter is set, and the current orientation is recorded last.
		this.initViews();
		this.oldOrientation = this.getResources().getConfiguration().orientation;
		}
	
	/**
	 * Activity managed dialogs are built here once per id and then reused, so the text chosen for
	 * e-mail or phone accounts reflects username at the first display of each id. Dialogs with a
	 * retry button rerun the matching start method, which reads the current fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_LOGIN_FAILURE) {
			String failureFormat = getString(getIdentifier(mContext, "string", "lenovouser_login_networkfailure"));
			dialog = new AlertDialogBuilder(this)
						 .setTitle(getIdentifier(mContext, "string", "lenovouser_login_failuret"))
						 .setMessage(failureFormat)
						 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), new DialogInterface.OnClickListener() {
					 		public void onClick(DialogInterface v, int buttonId) {
					 			startLoginProcess(false);
							}
					 	 })
					 	 .setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null)
					 	 .create();
		} else if (id == DIALOG_REGISTER_FAILURE) {
			String failureFormat = getString(getIdentifier(mContext, "string", "lenovouser_register_failure"));
			dialog = new AlertDialogBuilder(this)
						 .setTitle(getIdentifier(mContext, "string", "lenovouser_register_failuret"))
						 .setMessage(failureFormat)
						 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), new DialogInterface.OnClickListener() {
					 		public void onClick(DialogInterface v, int buttonId) {
					 			startRegisterProgress();
							}
					 	 })
					 	 .setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null)
					 	 .create();
		} else if (id == DIALOG_LOGIN_RESEND) {
			// In the resend dialogs, an account containing "@" selects the e-mail texts and any
			// other account selects the phone texts ending in 1.
			if (username.contains("@")) {
				dialog = new AlertDialogBuilder(this)
				 .setTitle(getIdentifier(mContext, "string", "lenovouser_login_failuret"))
				 .setMessage(getIdentifier(mContext, "string", "lenovouser_login_resendfailure"))
				 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface v, int buttonId) {
			 			startLoginResendProcess(getResources().getString(getIdentifier(mContext, "string", "lenovouser_login_resendprocess")));
					}
			 	 })
			 	 .setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null)
			 	 .create();
			} else {
				dialog = new AlertDialogBuilder(this)
				 .setTitle(getIdentifier(mContext, "string", "lenovouser_login_failuret"))
				 .setMessage(getIdentifier(mContext, "string", "lenovouser_login_resendfailure1"))
				 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface v, int buttonId) {
			 			startLoginResendProcess(getResources().getString(getIdentifier(mContext, "string", "lenovouser_login_resendprocess1")));
					}
			 	 })
			 	 .setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null)
			 	 .create();
			}
		} else if (id == DIALOG_LOGIN_RESENDS) {
			if (username.contains("@")) {
				dialog = new AlertDialogBuilder(this)
				 .setTitle(getIdentifier(mContext, "string", "lenovouser_login_resendst"))
				 .setMessage(getIdentifier(mContext, "string", "lenovouser_login_resends"))
				 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), null)
				 .create();
			} else {
				dialog = new AlertDialogBuilder(this)
				 .setTitle(getIdentifier(mContext, "string", "lenovouser_login_resendst1"))
				 .setMessage(getIdentifier(mContext, "string", "lenovouser_login_resends1"))
				 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), null)
				 .create();
			}
		} else if (id == DIALOG_LOGIN_RESENDF) {
			if (username.contains("@")) {
				dialog = new AlertDialogBuilder(this)
				 .setTitle(getIdentifier(mContext, "string", "lenovouser_login_resendft"))
				 .setMessage(getIdentifier(mContext, "string", "lenovouser_login_resendf"))
				 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), 
						  	new DialogInterface.OnClickListener() {
					 		public void onClick(DialogInterface v, int buttonId) {
					 			startLoginResendProcess(getResources().getString(getIdentifier(mContext, "string", "lenovouser_login_resendprocess")));
							}
					 	 })
				 .setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null)
				 .create();
			} else {
				dialog = new AlertDialogBuilder(this)
				 .setTitle(getIdentifier(mContext, "string", "lenovouser_login_resendft1"))
				 .setMessage(getIdentifier(mContext, "string", "lenovouser_login_resendf1"))
				 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), 
						  	new DialogInterface.OnClickListener() {
					 		public void onClick(DialogInterface v, int buttonId) {
					 			startLoginResendProcess(getResources().getString(getIdentifier(mContext, "string", "lenovouser_login_resendprocess1")));
							}
					 	 })
				 .setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null)
				 .create();
			}
		} else if (id == DIALOG_REGISTER_RESENDS) {
			if(username.contains("@")){
				dialog = new AlertDialogBuilder(this)
			 .setTitle(getIdentifier(mContext, "string", "lenovouser_register_sendsuccesst"))
			 .setMessage(getIdentifier(mContext, "string", "lenovouser_register_sendsuccess"))
			 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), null)
			 .create();
			} else {
				dialog = new AlertDialogBuilder(this)
				 .setTitle(getIdentifier(mContext, "string", "lenovouser_register_sendsuccesst1"))
				 .setMessage(getIdentifier(mContext, "string", "lenovouser_register_sendsuccess1"))
				 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), null)
				 .create();
				}
		} else if (id == DIALOG_REGISTER_RESENDF) {
			 if (username.contains("@")) {
				 String failureFormat = getString(getIdentifier(mContext, "string", 
						 "lenovouser_register_sendfailure"));
				 dialog = new AlertDialogBuilder(this)
							 .setTitle(getIdentifier(mContext, "string", "lenovouser_register_sendfailuret"))
							 .setMessage(failureFormat)
							 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), new DialogInterface.OnClickListener() {
						 		public void onClick(DialogInterface v, int buttonId) {
						 			startRegisterResendProgress();
								}
						 	 })
						 	 .setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null)
						 	 .create();
			 } else {
				 String failureFormat = getString(getIdentifier(mContext, "string", 
						 "lenovouser_register_sendfailure1"));
				 dialog = new AlertDialogBuilder(this)
							 .setTitle(getIdentifier(mContext, "string", "lenovouser_register_sendfailuret1"))
							 .setMessage(failureFormat)
							 .setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), new DialogInterface.OnClickListener() {
						 		public void onClick(DialogInterface v, int buttonId) {
						 			startRegisterResendProgress();
								}
						 	 })
						 	 .setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null)
						 	 .create();
			 }
		} else if (id == DIALOG_REGISTER_REGISTERLEGAL) {
			// The terms WebView is created and loaded once, here or when the register page is
			// first selected, and is then reused by this dialog.
			if (webView == null) {
				webView = new WebView(this);
				WebView.enablePlatformNotifications();
				webView.loadUrl(this.getProtocolUrl());
			} 
			dialog = new AlertDialogBuilder(this)
						.setTitle(getIdentifier(mContext, "string", "lenovouser_userinfo_registerlegalt"))
						.setView(webView)
						.setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), 
				  							new DialogInterface.OnClickListener() {
									 		public void onClick(DialogInterface v, int buttonId) {
											}
								 })
					 	 .create();			
		}else if (id == DIALOG_LOGIN_ONEKEYRESENDS) {
			String failureFormat = getString(getIdentifier(mContext, "string", 
					 "lenovouser_register_sendfailure1"));
			dialog = new AlertDialogBuilder(this)
				 	.setTitle(getIdentifier(mContext, "string", "lenovouser_onekey_error_titlt"))
				 	.setMessage(failureFormat)
				 	.setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), 
				 			new DialogInterface.OnClickListener(){
				 		public void onClick(DialogInterface v, int buttonId){
				 			
				 		}
				 	})
				 	.setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null)
				 	.create();
		}else{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
     protected void onDestroy() {
        // Marks the activity dead before teardown so that a running login thread skips posting its
        // failure.
        mDeadFlag = true;
        super.onDestroy();
     }
	
	@Override
    protected void onNewIntent(Intent intent) {
		Log.d(TAG, "HHH onNewIntent ========== ");
		if(!AnalyticsTracker.getInstance().isTrackerInitialized()){
            AnalyticsTracker.getInstance().initialize(this);
        }
		// The scheme is built before the test, because SCHEME may still be null if this is the
		// first use in the process.
		String dataString = intent.getDataString();
		getSchame(this);
		// Third party login callback: <scheme>://key=value&key=value..., taken only while the
		// third party login that startThirdLogin began is pending
		if (dataString != null && dataString.startsWith(SCHEME) && thirdLoginType == null) {
			super.onNewIntent(intent);
			return;
		}
		if(dataString != null && dataString.startsWith(SCHEME)){
			// Removes everything up to and including the scheme and its three-character separator.
			// For example, with the scheme of length n at index 0, the pairs start at index n + 3.
			String data =dataString.substring(SCHEME.length() + dataString.indexOf(SCHEME) + 3);
			Log.d(TAG, "HHH data ========== received");
			HashMap<String, String> loginData = parseCallBackData(data);
			String errors = loginData.get(ThirdPartyLoginConstants.ERRORS);
			Log.d(TAG, "HHH errors ==========+++++++++++ " + errors);
			// A callback with errors is tracked twice, as a generic failure and as a per-error
			// event. Only errors containing "191" or "193" show a toast, each with its own
			// resource text.
			if (errors != null) {
				AnalyticsTracker.getInstance()
				.setParam(5, "SPECIAL_TOKEN",
						"QJFOKY5F65WI");
				AnalyticsTracker.getInstance().trackEvent(
						"lenovoid_login",
						(thirdLoginType.equals("qqsns")?"clk_login_qq_r_f":"clk_login_sina_r_f"),
						username, 0);
				
				AnalyticsTracker.getInstance()
				.setParam(5, "SPECIAL_TOKEN",
						"QJFOKY5F65WI");
				AnalyticsTracker.getInstance().trackEvent(
						"lenovoid_" + (thirdLoginType.equals("qqsns")?"clk_login_qq_r_f":"clk_login_sina_r_f"),
						"error_" + errors,
						username, 0);
				
				if (errors.contains("191")) {
					Toast.makeText(this, getIdentifier(mContext, "string", "account_link_third_accout_timeout"), Toast.LENGTH_LONG).show();
				} else if (errors.contains("193")) {
					Toast.makeText(this, getIdentifier(mContext, "string", "account_binding_error"), Toast.LENGTH_LONG).show();
				}
				
			} else {
				// The binding flag decides the path: "0" opens the binding screen with the OAuth
				// fields, "1" saves the login directly, and any other value is only logged.
				String bindingOrNot = loginData.get(ThirdPartyLoginConstants.ISBD);
				if ("0".equals(bindingOrNot)) {
					startBindingActivity(loginData);
				} else if ("1".equals(bindingOrNot)) {
					startThirdLoginProcess(loginData);
				} else {
					Log.w(TAG, "get bing status is wrong : " + bindingOrNot);
				}
			}
			
		}else{
			// An intent that is not a callback restarts the flow the way onCreate does. The
			// difference is that source is replaced only when the new intent carries one.
			rid = intent.getStringExtra("rid");
	        String source = intent.getStringExtra("source");
	        if (source != null) {
	            ToolUtil.setSource(source);
	        }
	       
	        this.username = intent.getStringExtra("username");
	        this.password = intent.getStringExtra("password");
	        if (this.username != null && this.username.trim().length() > 0
	                && this.password != null && this.password.trim().length() > 0) {
	            startLoginProcess(false);
	        }
		}
        super.onNewIntent(intent);
    }

	/**
	 * Serves the two prebuilt pages from list instead of inflating new ones. Both View and
	 * ViewGroup overloads are present so that either adapter API reaches the same code.
	 */
	class MyAdapter extends PagerAdapter{
		public void destroyItem(View container, int position, Object object) {

		}

		/**
		 * Detaches the page but keeps it in list, so instantiateItem can attach the same view
		 * again.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(list.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
		return list.size();
		}

		/**
		 * Attaches the prebuilt page and returns the view itself as the page key, which
		 * isViewFromObject compares by identity.
		 */
		public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(list.get(position));
		return list.get(position);
		}

		public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(list.get(position));
		return list.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
		return (view == object);
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No state is saved, and the pages are rebuilt from list after recreation.
		 */
		public Parcelable saveState() {
		return null;
		}

		public void setPrimaryItem(View container, int position, Object object) {
		}

		public void startUpdate(View container) {
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","QJFOKY5F65WI");
		AnalyticsTracker.getInstance().trackPause(this);
	}
	
	@Override
	protected void onResume() {
		// The captcha is refreshed on every resume while the register page is selected, since the
		// previous image may be stale.
		super.onResume();
		if(isRegistPage){
			refreshVerifyImage();	
		}
		AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","QJFOKY5F65WI");
		AnalyticsTracker.getInstance().trackResume(this);
        // A name returned by PsAuthenServiceL means someone is already signed in, so the screen
        // finishes with the value stored under rid + "st". Without a rid, the account screen is
        // also opened with isFinish set.
        String name = PsAuthenServiceL.getUserName(mContext);
        if (name != null) {
        	Log.d(TAG, "HHHHHHHHHHHHHHHHHHHH   rid == " + rid);
            this.username = name;
            mRequestNewAccount = true;
			finishLogin(true, PsPushUserData.getValue(PsLoginActivity.this, "LenovoUser", rid + "st"));
			if (rid == null) {
				Intent intent = new Intent(PsLoginActivity.this, MyAccountActivity.class);
				intent.putExtra("isFinish", true);
				startActivity(intent);
			}
        }
        // The login field is prefilled with the last cached user name, written after registration
        // or third-party login.
        LoginAccountEdit.setText(PsPushUserData.getValue(this,"DataCache","UserName"));
		// The extra isLoginPage defaults to true. Passing false jumps to the register page without
		// animation.
		if (!this.getIntent().getBooleanExtra("isLoginPage", true)) {
			viewPager.setCurrentItem(RegisterPageIndex, false);
		}
	}
	    
    class MyListener implements ViewPager.OnPageChangeListener{
		
		public void onPageScrollStateChanged(int state) {
			
		}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		/**
		 * Position 0 is the login page and every other position counts as register. Selecting
		 * register refreshes the captcha and prepares the terms WebView with far zoom and a font
		 * size of 22.
		 */
		public void onPageSelected(int position) {
			isRegistPage = ((position == 0)?false:true);
			if (isRegistPage) {
				refreshVerifyImage();
				if (webView == null) {
					webView = new WebView(PsLoginActivity.this);
					WebSettings webSettings = webView.getSettings();
					
					webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
					webSettings.setDefaultFontSize(22);
					WebView.enablePlatformNotifications();
					webView.loadUrl(PsLoginActivity.this.getProtocolUrl());
				}
			}
			if(viewPager == null){
				Log.e(TAG, "HHHHHHHHHHHH onPageSelected : viewPager === " + viewPager);
			}
			if(viewPager == null){
				Log.e(TAG, "HHHHHHHHHHHH onPageSelected : viewPager === " + viewPager);
			}
			// mError is detached from the old page first, so it can be added to the newly selected
			// page's container.
			ErrorLinearLayout.removeView(mError);
			
			// Both page layouts use the same id for their error container, so the same lookup
			// works on either page. If the page is not a child yet, the register layout is used
			// directly, and for the login page the old container is kept.
			View page = viewPager.getChildAt(position);
	         if (page != null){
	        	 ErrorLinearLayout = (LinearLayout)page.findViewById(getIdentifier(PsLoginActivity.this, "id", "login_layout_error"));
	         }else {
	        	 if (isRegistPage) {
	        		 ErrorLinearLayout = (LinearLayout)RegisterPage.findViewById(getIdentifier(PsLoginActivity.this, "id", "login_layout_error"));
	        	 }
	         }
		}
    }
    
    /**
     * The no-argument constructor binds to the looper of the creating thread, which is the UI
     * thread in onCreate. That lets worker threads post results that touch views.
     */
    class MyHandler extends Handler{
	    public MyHandler() {
		    super();
		}
	    public MyHandler(Looper looper) {
		    super(looper);
		}
	    public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN:
				startLoginProcess(false);
				break;
			case MSG_TIMEOUT: // time out
				isTimeout = true;
				AnalyticsTracker.getInstance().setParam(
						5, "SPECIAL_TOKEN",
						"QJFOKY5F65WI");
				AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
						"clk_login_onekey_query_sms_timeout", null, 0);
				showErrorMessage(getResources().getString(
						getIdentifier(mContext, "string",
								"register_time_out")));
				break;
			// Scrolls the focused area up by its screen y minus the content top and the error area
			// height, minus 10 more on the register page. For example, with y 600, top 75 and an
			// error height of 40, the register account field scrolls by 475. The verify-code field
			// does not subtract the top.
			case MSG_WAIT_FOR_SOFT_KEYBOARD:
				if (topHeight <= 0) {
					getTopHeight();
				}
				int[] pos = new int[]{ -1, -1 };
				
				if (isRegistPage) {
					if(RegisterVerifyCodeEdit.isFocused()){
						RegisterVerifyCodeEdit.getLocationOnScreen(pos);
						registScrollView.scrollBy(0, pos[1] - ErrorLinearLayout.getHeight()-10 );
					}else{
						RegisterAccountEdit.getLocationOnScreen(pos);
						registScrollView.scrollBy(0, pos[1] - topHeight - ErrorLinearLayout.getHeight()-10 );
					}
				} else {
					LoginAccountEdit.getLocationOnScreen(pos);
					loginScrollView.scrollBy(0, pos[1] - topHeight - ErrorLinearLayout.getHeight() );
				}
				
				break;
			// Expects a Bundle with username, password and isPasswordSet strings. It stores the
			// number in system settings and then runs the one-key automatic login.
			case MSG_REGISTERED:
				Bundle data = msg.getData();
				username = data.getString("username");
				password = data.getString("password");
				String isPasswordSet = data.getString("isPasswordSet");
				Log.d(TAG, "username " + username + " isPasswordSet " + isPasswordSet);
				Settings.System.putString(getContentResolver(), LENOVO_PHONE_NUMBER_TAG, username);
				startLoginProcess(true);
				break;
			// After registering, the name is cached for the login field and a password login
			// starts with the credentials just registered.
			case PsErrorCode.RCODE_REGISTER_SUCCESS:
				processDialog.dismiss();
				PsPushUserData.setValue(PsLoginActivity.this, "DataCache", "UserName", username);
				startLoginProcess(false);
				break;
			case PsErrorCode.RCODE_LOGIN_RESEND_SUCCESS:
				processDialog.dismiss();
				showDialog(DIALOG_LOGIN_RESENDS);
				break;
			case PsErrorCode.RCODE_LOGIN_RESEND_FAILURE:
				processDialog.dismiss();
				showDialog(DIALOG_LOGIN_RESENDF);
				break;
			case PsErrorCode.RCODE_REGISTER_RESEND_SUCCESS:
				processDialog.dismiss();
				showDialog(DIALOG_REGISTER_RESENDS);
				break;
			case PsErrorCode.RCODE_REGISTER_RESEND_FAILURE:
				processDialog.dismiss();
				showDialog(DIALOG_REGISTER_RESENDF);
				break;
			case PsErrorCode.RCODE_USS_CHECK_DEVICE_SUCCESS:
				finishLogin(true, PsPushUserData.getValue(PsLoginActivity.this, "LenovoUser", rid + "st"));
				break;
			// Shared failure path. An attached PException supplies the error code and anything
			// else uses "-1"; PsErrorInfo maps the code to the inline text.
			case PsErrorCode.RCODE_LOGIN_FAILURE:
			case PsErrorCode.RCODE_REGISTER_FAILURE:
			case PsErrorCode.RCODE_ONEKEY_REGISTER_ERR:
			case PsErrorCode.RCODE_USS_CHECK_DEVICE_FAILURE:
				if (processDialog != null) {
					processDialog.dismiss();
				}
				String code = (msg.obj instanceof PException) ? ((PException) msg.obj).getErrorCode() : "-1";
				showErrorMessage(PsErrorInfo.getErrorString(mContext, code));
				if (msg.what == PsErrorCode.RCODE_LOGIN_FAILURE && "105".equals(code)) {
					// account not activated yet: offer to send the activation again
					showDialog(DIALOG_LOGIN_RESEND);
				}
				break;
			// The old provider's IsLogon must parse to 1. The stored user name and password are
			// then used for a normal password login.
			case MSG_GET_OLD_LOGIN_DATA:
				String login = getValue("LenovoUser", "IsLogon");
				if (login != null && Integer.valueOf(login) == 1) {
					username= getValue("LenovoUser", "UserName");
					password = getValue("LenovoUser", "Password");
					startLoginProcess(false);
				}
				break;
			default:
				break;
			}
		}
    }
    /**
     * Listens for the "SMS_SEND_ACTIOIN" result. On RESULT_OK it wakes one thread waiting on the
     * sendSms monitor, and other result codes are only logged. Because it locks sendSms, it must
     * not receive before onCreate has created that object.
     */
    public class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            
            int resultCode = getResultCode();
            String action = intent.getAction();
            if ("SMS_SEND_ACTIOIN".equals(action)) {
                if (resultCode == Activity.RESULT_OK) {
                    synchronized (sendSms) {
                        sendSms.notify();
                    }
                } else {
                    Log.d(TAG, "send msg to SmsService failed(error is !" + resultCode + ")");
                }
            }
            
        }
    }
  
    /**
     * Keys of the third-party callback's query string. The same names serve as extras for the
     * binding activity, so changing one affects both sides.
     */
    public interface ThirdPartyLoginConstants {
		public static final String ERRORS = "errors";
		public static final String UN = "un";
		public static final String LPSUTGT = "lpsutgt";
		public static final String TTL = "ttl";
		public static final String ISBD = "isbd";
		public static final String APPKEY = "appkey";
		public static final String ACCESSTOKEN = "accesstoken";
		public static final String REFRESHTOKEN = "refreshtoken";
		public static final String OAUTHVERSION = "oauthversion";
		public static final String SCREENNAME = "screenname";
		public static final String TID = "tid";
		public static final String EMAIL = "email";
		public static final String NAME = "name";
		public static final String EXISTED = "existed";
		public static final String THIRDDESC = "thirddesc";
		public static final String PROFILEIMAGEURL = "profileimageurl";
		public static final String OTHERINFO = "otherInfo";
		public static final String REVEAL_SCREENNAME = "reveal_ScreenName";
		public static final String CTX = "ctx";
	}
    
}
