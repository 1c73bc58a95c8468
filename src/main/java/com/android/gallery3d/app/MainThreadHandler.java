/*
 * Applies finished PhotoDataCache load requests through a ThreadSafeHandler built on a GLRoot.
 * Each message must have what code 1 and carry a LoadRequest, whose applyResult it calls.
 */
package com.android.gallery3d.app;

import android.os.Message;

import com.android.gallery3d.ui.ThreadSafeHandler;
import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.util.Utils;

class MainThreadHandler extends ThreadSafeHandler {
    
    final PhotoDataCache owner;

    MainThreadHandler(PhotoDataCache owner, GLRoot root) {
        super(root);
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message message) {
        Utils.assertTrue(message.what == 1);
        
        PhotoDataCache.LoadRequest request = (PhotoDataCache.LoadRequest) message.obj;
        request.applyResult();
    }
}
