package com.lenovo.ms.player.photo;

import android.app.Activity;

/**
 * Activity base that ignores the search key.
 */
public class NoSearchActivity extends Activity {
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
