package com.android.gallery3d.ui;

/**
 * The surface a GLView tree is shown on (GLRootView). The tree may be changed only while the
 * render thread is locked.
 */
public interface GLRoot {
    /** A task run on the render thread between frames; true queues it again. */
    public static interface IdleTask {
        public boolean run(GLRoot root, GLCanvas canvas);
    }

    public void requestRender();

    public void requestLayoutContentPane();

    public void addIdleTask(IdleTask task);

    public void lockRenderThread();

    public void unlockRenderThread();

    public void setContentPane(GLView content);
}
