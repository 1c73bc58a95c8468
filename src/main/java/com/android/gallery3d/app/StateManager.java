package com.android.gallery3d.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Stack;

/**
 * The stack of pages of one gallery activity. The top page is the one shown. The page hooks are
 * named after what they do: onResume() does a page's pause work, resumeState() its resume work,
 * and onPause() its teardown.
 */
public class StateManager {
    private static final String TAG = "StateManager";
    private static final String KEY_MAIN = "activity-state";
    private static final String KEY_CLASS = "class";
    private static final String KEY_DATA = "data";
    private static final String KEY_STATE = "bundle";

    private final AbstractGalleryActivity activity;
    private final Stack<StateEntry> stack = new Stack<StateEntry>();
    private boolean resumed = false;

    public StateManager(AbstractGalleryActivity activity) {
        this.activity = activity;
    }

    private static ActivityState newState(Class<? extends ActivityState> klass) {
        try {
            return klass.newInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a page on top of the stack; the page below stops. */
    public void startState(Class<? extends ActivityState> klass, Bundle data) {
        AppLogger.d(TAG, "startState " + klass);
        ActivityState state = newState(klass);
        if (!stack.isEmpty() && resumed) {
            getTopState().onResume();
        }
        push(state, data);
    }

    /** The page leaves itself: the single-argument form is the "leave page" call of pushSelf. */
    public void startState(ActivityState state) {
        finishState(state);
    }

    /** Replaces the given page by a new one. */
    public void startState(ActivityState oldState, Class<? extends ActivityState> klass,
            Bundle data) {
        switchState(oldState, klass, data);
    }

    /** Opens a page whose setResult reaches the current top page's onActivityResult. */
    public void startStateForResult(Class<? extends ActivityState> klass, int requestCode,
            Bundle data) {
        AppLogger.d(TAG, "startStateForResult " + klass + ", " + requestCode);
        ActivityState state = newState(klass);
        state.mResult = new ActivityState.ResultInfo();
        state.mResult.requestCode = requestCode;
        if (!stack.isEmpty()) {
            ActivityState top = getTopState();
            top.mPendingResult = null;
            if (resumed) top.onResume();
        }
        push(state, data);
    }

    /** Replaces the top page, which must be oldState, by a new page of klass. */
    public void switchState(ActivityState oldState, Class<? extends ActivityState> klass,
            Bundle data) {
        AppLogger.d(TAG, "switchState " + oldState + ", " + klass);
        if (oldState != getTopState()) {
            throw new IllegalArgumentException("The page to switch is not the top: " + oldState);
        }
        stack.pop();
        if (resumed) oldState.onResume();
        oldState.onPause();
        push(newState(klass), data);
    }

    private void push(ActivityState state, Bundle data) {
        state.attach(activity, data);
        stack.push(new StateEntry(data, state));
        state.onCreateState(data, null);
        if (resumed) state.resumeState();
    }

    /**
     * Closes a page. Closing the last page finishes the activity. The result the page set goes to
     * the page below it, which resumes.
     */
    public void finishState(ActivityState state) {
        AppLogger.d(TAG, "finishState " + state);
        if (state != getTopState()) {
            throw new IllegalArgumentException("The page to finish is not the top: " + state);
        }
        if (stack.size() == 1) {
            if (state.mResult != null) {
                activity.setResult(state.mResult.resultCode, state.mResult.resultData);
            }
            activity.finish();
            return;
        }
        stack.pop();
        if (resumed) state.onResume();
        state.onPause();
        ActivityState top = getTopState();
        if (state.mResult != null) {
            top.mPendingResult = state.mResult;
        }
        if (resumed) top.resumeState();
    }

    public ActivityState getTopState() {
        return stack.isEmpty() ? null : stack.peek().activityState;
    }

    /** Back goes to the top page; with no page the activity finishes. */
    public void onBackPressed() {
        if (stack.isEmpty()) {
            activity.finish();
        } else {
            getTopState().pushSelf();
        }
    }

    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        if (!stack.isEmpty()) {
            getTopState().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void pause() {
        if (!resumed) return;
        resumed = false;
        if (!stack.isEmpty()) getTopState().onResume();
    }

    public void resume() {
        if (resumed) return;
        resumed = true;
        if (!stack.isEmpty()) getTopState().resumeState();
    }

    /** Closes every page; a resumed top page first does its pause work. */
    public void destroy() {
        if (resumed && !stack.isEmpty()) getTopState().onResume();
        while (!stack.isEmpty()) {
            stack.pop().activityState.onPause();
        }
    }

    /** Writes every page's class, data and own saved state, bottom first. */
    public void saveState(Bundle outState) {
        Parcelable[] list = new Parcelable[stack.size()];
        int i = 0;
        for (StateEntry entry : stack) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_CLASS, entry.activityState.getClass());
            bundle.putBundle(KEY_DATA, entry.data);
            Bundle state = new Bundle();
            entry.activityState.onSaveState(state);
            bundle.putBundle(KEY_STATE, state);
            list[i++] = bundle;
        }
        outState.putParcelableArray(KEY_MAIN, list);
    }

    /** Rebuilds the pages that saveState wrote; the top one resumes with the activity. */
    @SuppressWarnings("unchecked")
    public void restoreFromState(Bundle inState) {
        Parcelable[] list = inState.getParcelableArray(KEY_MAIN);
        if (list == null) return;
        for (Parcelable parcelable : list) {
            Bundle bundle = (Bundle) parcelable;
            Class<? extends ActivityState> klass =
                    (Class<? extends ActivityState>) bundle.getSerializable(KEY_CLASS);
            Bundle data = bundle.getBundle(KEY_DATA);
            ActivityState state = newState(klass);
            state.attach(activity, data);
            stack.push(new StateEntry(data, state));
            state.onCreateState(data, bundle.getBundle(KEY_STATE));
        }
    }

    private static class StateEntry {
        public final Bundle data;
        public final ActivityState activityState;

        public StateEntry(Bundle data, ActivityState state) {
            this.data = data;
            this.activityState = state;
        }
    }
}
