package com.android.gallery3d.ui;

import android.os.Handler;
import android.os.Message;

/**
 * A main-thread handler whose messages are handled with the GLRoot's render thread locked, so
 * they may change the view tree.
 */
public class ThreadSafeHandler extends Handler {
    private final GLRoot root;

    public ThreadSafeHandler(GLRoot root) {
        this.root = root;
    }

    @Override
    public void dispatchMessage(Message message) {
        if (root == null) {
            super.dispatchMessage(message);
            return;
        }
        root.lockRenderThread();
        try {
            super.dispatchMessage(message);
        } finally {
            root.unlockRenderThread();
        }
    }
}
