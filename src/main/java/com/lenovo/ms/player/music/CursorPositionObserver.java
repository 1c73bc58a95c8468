/*
 * Resets the adapter's cached mPos to -1 whenever the observed data changes or is invalidated, so
 * an old position is not used against new cursor contents.
 */
package com.lenovo.ms.player.music;

import android.database.DataSetObserver;

class CursorPositionObserver extends DataSetObserver {
    final PlaylistAdapter adapter;

    CursorPositionObserver(PlaylistAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.mPos = -1;
    }

    @Override
    public void onInvalidated() {
        adapter.mPos = -1;
    }
}
