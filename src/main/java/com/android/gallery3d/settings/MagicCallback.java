/*
 * Relays runtime state events to a SettingActivity by posting its last-sync text refresh to the UI
 * thread, so the view update runs there whichever thread delivers the event.
 */
package com.android.gallery3d.settings;

import com.lenovo.ms.magicruntime.api.MagicApi;

class MagicCallback implements MagicApi.StateListener {
	final	SettingActivity activity;

	MagicCallback(SettingActivity activity_) {
    	activity	=	activity_;
    }
    @Override
    public void onStateReset() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.updateLastSyncText();
            }
        });
    }

    /**
     * The new state value is ignored; every change triggers the same refresh.
     */
    @Override
    public void onStateChanged(final String state) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	activity.updateLastSyncText();

            }
        });
    }

}
