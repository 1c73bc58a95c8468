/*
 * Runs PhotoDataCache load requests on the looper passed in. Each message must have what code 2
 * and carry a LoadRequest, and the handler calls that request's execute.
 */
package com.android.gallery3d.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.util.Utils;

class BackgroundHandler2 extends Handler {
    
    final PhotoDataCache owner;

    BackgroundHandler2(PhotoDataCache owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message message) {
        Utils.assertTrue(message.what == 2);
        
        PhotoDataCache.LoadRequest request = (PhotoDataCache.LoadRequest) message.obj;
        request.execute();
    }
}
