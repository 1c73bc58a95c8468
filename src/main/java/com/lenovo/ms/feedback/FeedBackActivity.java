/*
 * Screen that collects written feedback and a star rating for the module named in the launching
 * intent. Each listener object holds this activity and reads or writes its package-private fields.
 * Every result reaches the screen as a message to the handler, keyed by arg1. 0 means uploaded, 1
 * means store locally, and 2 means refresh the remaining-characters prompt. Committing either
 * starts a background upload behind the spinner dialog or, with no network, goes straight to local
 * storage. FeedBackSyncRunnable later resends what was stored.
 */
package com.lenovo.ms.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;

public class FeedBackActivity extends Activity {
	public static String TAG = "FeedBackActivity";
	EditText feedbackText;

	TextView promptView;

	private Button commitButton;

	private Button backButton;

	/**
	 * Read from the intent extra "module" and stays null when the intent has no extras.
	 */
	String module;

	/**
	 * Seeded from the rating bar in onCreate, then kept current by FeedBackRatingListener.
	 */
	float score;

	/**
	 * Created on the UI thread in onCreate, so messages sent from the upload thread are handled on
	 * the UI thread.
	 */
	Handler handler;

	private ProgressDialog progressDialog;

	private RatingBar ratingBar;

	/** Returns whether an active network connection is available. */
	final Boolean isNetworkAvailable() {
		Boolean res = false;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Counts only an active network that reports itself available; with no active network the
		// result is false.
		if (info != null && info.isAvailable()) {
			res = true;
		}
		return res;
	}

	/**
	 * Called by the handler when an upload is skipped or fails, queuing the text in the shared
	 * database for a later sync.
	 */
	final void saveFeedback(String content, String module, float score) {
		Log.i("insert db content", content + module + score);
		FeedBackDatabase dba = FeedBackDatabase.getInstance(this);
		dba.insertFeedback(content, module, score);
	}

	private void initHandler() {
		handler = new FeedBackHandler(this);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new FeedBackBackClickListener(this));
		feedbackText.addTextChangedListener(new FeedBackTextWatcher(this));
		commitButton.setOnClickListener(new FeedBackCommitClickListener(this));
		ratingBar
				.setOnRatingBarChangeListener(new FeedBackRatingListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_layout);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			module = extras.getString("module");
		}

		// Must run before bindListeners, since the text watcher and commit listener send messages
		// to the handler.
		initHandler();

		feedbackText = (EditText) findViewById(R.id.text);
		promptView = (TextView) findViewById(R.id.prompt);
		commitButton = (Button) findViewById(R.id.commit);
		backButton = (Button) findViewById(R.id.backButton);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		// 500 is the character limit shared with FeedBackTextWatcher and FeedBackHandler, so the
		// prompt starts at the full allowance.
		String maxNumStr = String.format(getResources().getString(
				R.string.user_advice_text), 500);
		promptView.setText(maxNumStr);
		bindListeners();
		score = ratingBar.getRating();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Id 1 is the upload spinner: the commit listener shows it and the handler removes it on
		// either outcome.
		case 1:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(R.string.uploading_feedback);
			progressDialog.setMessage(getResources().getString(
					R.string.sucess_feedback));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
