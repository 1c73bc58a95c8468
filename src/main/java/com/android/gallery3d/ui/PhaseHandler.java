/*
 * Applies phase messages to a PhaseController on the handler's thread: kind 1 advances it, kind 2
 * resets it, and any other kind throws an AssertionError.
 */
package com.android.gallery3d.ui;

import android.os.Message;

class PhaseHandler extends ThreadSafeHandler {
	
	final PhaseController controller;
	
    PhaseHandler(PhaseController controller, GLRoot root) {
        super(root);
		this.controller = controller;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {

            case 1:
                controller.advance();
                break;
            case 2:
                // Only in phase 0: drops the pending task, clears the tile cache, moves to phase 1
                // and redraws.
                if (controller.phase == 0) {

                    controller.pendingTask = null;
                    controller.tileCache.clear();
                    controller.phase = 1;
                    controller.invalidate();
                }
                break;
            default:
                throw new AssertionError(message.what);
        }
    }
}
