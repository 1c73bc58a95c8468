package com.lenovo.lsf.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout of the login and change-password pages. It reports the soft keyboard opening and
 * closing, seen as the layout's height shrinking or growing back, to the listener set on it.
 */
public class KeyboardLayout extends FrameLayout {

    public interface OnkbdStateListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    public interface onKybdsChangeListener {
        int KEYBOARDSHOWN = -3;
        int KEYBOARDHIDDEN = -2;

        void onKeyBoardStateChange(int state);
    }

    private OnkbdStateListener stateListener;
    private onKybdsChangeListener changeListener;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnkbdStateListener(OnkbdStateListener listener) {
        stateListener = listener;
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        changeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || h == oldh) {
            return;
        }
        boolean shown = h < oldh;
        if (stateListener != null) {
            if (shown) {
                stateListener.onKeyboardOpen();
            } else {
                stateListener.onKeyboardClose();
            }
        }
        if (changeListener != null) {
            changeListener.onKeyBoardStateChange(shown ? onKybdsChangeListener.KEYBOARDSHOWN
                    : onKybdsChangeListener.KEYBOARDHIDDEN);
        }
    }
}
