/*
 * Runs queued Presenter tasks on the handler's thread: every message must be of kind 0 and carry a
 * Presenter.Task in obj, which is cast and executed.
 */
package com.android.gallery3d.ui;

import android.os.Message;

import com.android.gallery3d.util.Utils;

class CallbackHandler extends ThreadSafeHandler {
	
	final Presenter presenter;
	
    CallbackHandler(Presenter presenter, GLRoot root) {
        super(root);
        this.presenter = presenter;
    }

    @Override
    public void handleMessage(Message message) {
        Utils.assertTrue(message.what == 0);

        Presenter.Task task = (Presenter.Task) message.obj;
        task.execute();
    }
}
