/*
 * Builds a custom-layout alert dialog. The constructor inflates a layout and finds its title,
 * message, button and custom-content views through PsLoginActivity.getIdentifier, using a resource
 * type and name. The chained setters fill those views and store the button listeners. create()
 * wraps the inflated view in a platform AlertDialog and shows it. The builder itself listens to
 * both buttons: onClick matches the clicked view id against the same resource names, closes the
 * dialog that create() made and forwards the click to the stored listener.
 */
package com.lenovo.lsf.account.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.account.PsLoginActivity;

/**
 * Set as the click listener of both inflated buttons, so clicks are handled here rather than by
 * AlertDialog's own button handling; the buttons belong to the inflated layout.
 */
public class AlertDialogBuilder implements OnClickListener {

    private Context mContext;

    private LayoutInflater layoutInflater;

    /**
     * Root of the inflated layout; every other view field is found inside it, and create()
     * attaches it to the dialog.
     */
    private View mainView;

    private LinearLayout topPanel, contentPanel;

    private TextView titleView, messageView;

    private Button positiveButton, negativeButton;

    private DialogInterface.OnClickListener positiveOnClickListener, negativeOnClickListener;

    /**
     * Set by create() and handed to the button listeners as their DialogInterface; null before
     * create() runs.
     */
    private AlertDialog alertDialog;
    
    public AlertDialogBuilder(Context context) {
        this.mContext = context;
        initViews();
    }

    private void initViews() {
        // The root is inflated with no parent, so it has no layout params until create() adds it
        // with WRAP_CONTENT on both axes.
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = layoutInflater.inflate(PsLoginActivity.getIdentifier(mContext,"layout", "alert_dialog_holo"), null);
        topPanel = (LinearLayout) mainView.findViewById(PsLoginActivity.getIdentifier(mContext,"id", "topPanel"));
        contentPanel = (LinearLayout) mainView.findViewById(PsLoginActivity.getIdentifier(mContext,"id", "contentPanel"));
        titleView = (TextView) mainView.findViewById(PsLoginActivity.getIdentifier(mContext,"id", "alertTitle"));
        messageView = (TextView) mainView.findViewById(PsLoginActivity.getIdentifier(mContext,"id", "message"));
        positiveButton = (Button) mainView.findViewById(PsLoginActivity.getIdentifier(mContext,"id", "dialog_button_ok"));
        negativeButton = (Button) mainView.findViewById(PsLoginActivity.getIdentifier(mContext,"id", "dialog_button_cancel"));
        // Both buttons share this object as listener; onClick tells them apart by view id.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public AlertDialog create() {
        // A bare AlertDialog with no title, message or buttons of its own; all visible content
        // comes from mainView.
        alertDialog = new AlertDialog.Builder(mContext).create();
        // Not cancelable, so the back key does not close it; the two buttons close it through
        // onClick.
        alertDialog.setCancelable(false);
        // show() runs before addContentView, so the inflated view is added to a dialog window that
        // is already displayed.
        alertDialog.show();
        alertDialog.addContentView(mainView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        // The id is compared with the same resource names used in initViews; a view with any other
        // id is ignored.
        int id = v.getId();
        // The dialog is dismissed before the caller's listener runs.
        if (id == PsLoginActivity.getIdentifier(mContext,"id", "dialog_button_ok")) {
            // The isShowing check skips dismiss when create() has not run or the dialog is already
            // closed.
            if(alertDialog!=null&&alertDialog.isShowing()){
                alertDialog.dismiss();
            }
            if (positiveOnClickListener != null) {
                // The listener receives the dialog from create() and BUTTON_POSITIVE, the same
                // arguments a platform dialog button would pass.
                positiveOnClickListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (id == PsLoginActivity.getIdentifier(mContext,"id", "dialog_button_cancel")) {
            if(alertDialog!=null&&alertDialog.isShowing()){
                alertDialog.dismiss();
            }
            if (negativeOnClickListener != null) {
                negativeOnClickListener.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }

    public AlertDialogBuilder setMessage(int messageId) {
        if (messageView != null) {
            messageView.setText(messageId);
        }
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    /**
     * Sets the text, forces the button to VISIBLE and stores the listener; with a null listener
     * the button still shows and only closes the dialog.
     */
    public AlertDialogBuilder setNegativeButton(int textId,DialogInterface.OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setText(textId);
            negativeButton.setVisibility(View.VISIBLE);
            negativeOnClickListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text,DialogInterface.OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setText(text);
            negativeButton.setVisibility(View.VISIBLE);
            negativeOnClickListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId,DialogInterface.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setText(textId);
            positiveButton.setVisibility(View.VISIBLE);
            positiveOnClickListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text,DialogInterface.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setText(text);
            positiveButton.setVisibility(View.VISIBLE);
            positiveOnClickListener = listener;
        }
        return this;
    }

    /**
     * Sets the button that which names (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public AlertDialogBuilder setButton(int which, int textId, DialogInterface.OnClickListener listener) {
        // Only BUTTON_NEGATIVE selects the cancel button; any other value, BUTTON_NEUTRAL
        // included, configures the positive one.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            return setNegativeButton(textId, listener);
        }
        return setPositiveButton(textId, listener);
    }

    public AlertDialogBuilder setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
            // The whole title panel is made visible, not just the text view.
            topPanel.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
            topPanel.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public AlertDialogBuilder setView(View v) {
        if (v != null) {
            // The message panel is hidden, so a custom view replaces any text set by setMessage;
            // each call adds one more child to the same FrameLayout rather than replacing the
            // earlier one.
            contentPanel.setVisibility(View.GONE);
            FrameLayout frameLayout = (FrameLayout) mainView.findViewById(PsLoginActivity.getIdentifier(mContext,"id", "custom"));
            frameLayout.addView(v);
        }
        return this;
    }
}
