/*
 * Carries album-slot work to the handler's thread: kind 0 commits a finished display item carried
 * in obj, and kind 1 reloads the slot whose index is in arg1. Other kinds are ignored.
 */
package com.android.gallery3d.ui;

import android.os.Message;

class MessageHandler extends ThreadSafeHandler {
	
	final AlbumSlots albumSlots;
	
    MessageHandler(AlbumSlots albumSlots, GLRoot root) {
        super(root);
        this.albumSlots = albumSlots;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {

            case 0: {
                // a display item has finished loading
                AlbumSlots.AlbumDisplayItem item = (AlbumSlots.AlbumDisplayItem) message.obj;
                item.commitLoad();
                break;
            }
            case 1: {
                albumSlots.reloadSlot(message.arg1);
                break;
            }
        }
    }
}
