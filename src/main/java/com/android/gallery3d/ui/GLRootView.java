/*
 * A GLSurfaceView that renders a GLView content pane on demand and routes touches to it. The UI
 * thread and the GL thread share state through renderLock: touch dispatch, layout requests,
 * idle-task queuing and each frame all take it. Frames are drawn only after requestRender, which
 * merges repeated requests through renderRequested, and onDrawFrame paces them to about 30 per
 * second. Idle tasks run one per event on the GL thread through IdleRunner, only while no frame is
 * pending, and drawFrame queues the runner again after each frame.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.gallery3d.anim.Animation;
import com.android.gallery3d.util.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLRootView extends GLSurfaceView implements GLSurfaceView.Renderer, GLRoot {
	private static final int FLAG_INITIALIZED = 1;
	private static final int FLAG_NEED_LAYOUT = 2;
	private GLView contentPane;
	private GL11 glContext;
	private GL11Canvas glCanvas;
	private boolean touchCaptured;
	private final ConfigChooser eglConfigChooser;
	private final LinkedList<GLRoot.IdleTask> idleTasks;
	private final IdleRunner idleRunner;
	private long lastFrameTime;
	private long frameStartTime = 0L;
	private int counter = 0;
	private int pendingCount = 0;
	private final ArrayList<Animation> animations;
	private final ReentrantLock renderLock;
	private int stateFlags;
	private Rect viewport;
	/**
	 * Set by requestRender and cleared when a frame starts; it is read outside the lock, hence
	 * volatile.
	 */
	private volatile boolean renderRequested;
	private GLView popupPane;
	private View popupView;

	// Number of frames that still need the scissor box reset to the full viewport.
	private int scissorCountdown;

	public GLRootView(Context context) {
		this(context, null);
	}

	public GLRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FLAG_INITIALIZED is added below, so the first frame lays out the pane.
		stateFlags = FLAG_NEED_LAYOUT;
		renderRequested = false;
		viewport = new Rect();
		scissorCountdown = 0;
		eglConfigChooser = new ConfigChooser();
		animations = new ArrayList();
		idleTasks = new LinkedList();
		idleRunner = new IdleRunner();
		renderLock = new ReentrantLock();
		touchCaptured = false;
		stateFlags = stateFlags | FLAG_INITIALIZED;
		setBackgroundDrawable(null);
		setEGLConfigChooser(eglConfigChooser);
		setRenderer(this);
		getHolder().setFormat(PixelFormat.RGBA_8888);
	}

	private void drawFrame(GL10 gl) {
		glCanvas.prepareFrame();
		CachedTile.beginFrame();
		// Cleared before drawing, so requests made while drawing schedule another frame.
		renderRequested = false;

		if ((stateFlags & FLAG_NEED_LAYOUT) != 0)
			layoutContentPane();

		if (scissorCountdown > 0) {
			scissorCountdown--;
			gl.glScissor(viewport.left, viewport.top, viewport.width(),
					viewport.height());
		}

		glCanvas.setAnimationTime(SystemClock.uptimeMillis());

		if (contentPane != null)
			contentPane.render(glCanvas);

		if (!animations.isEmpty()) {
			long now = SystemClock.uptimeMillis();
			int i = 0;

			for (int n = animations.size(); i < n; i++)
				animations.get(i).update(now);

			animations.clear();
		}

		// Keeps frames coming while tiles still have work.
		if (CachedTile.hasPendingWork())
			requestRender();

		// Idle work starts only after a frame that asked for no further frame.
		if (!renderRequested && !idleRunner.queued && !idleTasks.isEmpty()) {
			idleRunner.queued = true;
			queueEvent(idleRunner);
		}
	}

	private void layoutContentPane() {
		// The flag is cleared even when a zero size skips the layout.
		stateFlags &= ~FLAG_NEED_LAYOUT;

		int w = getWidth();
		int h = getHeight();

		GLog.debug("GLRootView", "layout content pane " + w + "x" + h);

		// A zero width or height skips layout; a later onLayout with changed bounds requests it
		// again.
		if (contentPane != null && w != 0 && h != 0)
			contentPane.layout(0, 0, w, h);
	}

	@Override
	public void requestLayoutContentPane() {
		renderLock.lock();

		try {
			// Acts only when a pane exists and no layout is already pending, so a burst of
			// requests triggers one layout.
			if ((contentPane != null) && ((stateFlags & FLAG_NEED_LAYOUT) == 0)
					&& ((stateFlags & FLAG_INITIALIZED) != 0)) {
				stateFlags |= FLAG_NEED_LAYOUT;
				requestRender();
			}
		} finally {
			renderLock.unlock();
		}
	}

	@Override
	public void addIdleTask(GLRoot.IdleTask task) {
		renderLock.lock();

		try {
			idleTasks.addLast(task);

			// If a frame is pending, drawFrame queues the runner at the end of that frame instead.
			if (!renderRequested && !idleRunner.queued) {
				idleRunner.queued = true;
				queueEvent(idleRunner);
			}
		} finally {
			renderLock.unlock();
		}
	}

	@Override
	public void lockRenderThread() {
		renderLock.lock();
	}

	@Override
	public void unlockRenderThread() {
		renderLock.unlock();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// Moves other than DOWN are dropped unless an earlier DOWN was handled. UP and CANCEL end
		// the capture but are still delivered.
		if (action != MotionEvent.ACTION_CANCEL
				&& action != MotionEvent.ACTION_UP) {
			if (!touchCaptured && action != MotionEvent.ACTION_DOWN)
				return false;
		} else {
			touchCaptured = false;
		}

		renderLock.lock();

		try {
			if (popupPane != null) {
				if (popupPane.getVisibility() == GLView.VISIBLE) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					// A touch outside the popup closes it.
					if (!popupPane.bounds.contains(x, y)) {
						popupPane.setVisibility(GLView.INVISIBLE);
						return true;
					}
				}
			}

			if (popupView != null) {
				// A visible popup View is hidden by any touch, wherever it lands, and the touch is
				// consumed.
				if (popupView.getVisibility() == View.VISIBLE) {
					popupView.setVisibility(View.GONE);
					return true;
				}
			}

			boolean handled;
			
			if (contentPane != null) {
				handled = contentPane.onTouch(event);
			} else {
				handled = false;
			}

			if (action == MotionEvent.ACTION_DOWN && handled)
				touchCaptured = true;

			return handled;
		} finally {
			renderLock.unlock();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		renderLock.lock();

		try {
			drawFrame(gl);
		} finally {
			renderLock.unlock();
		}

		// The sleep below runs after renderLock is released, so touch handling is not blocked
		// while frames are paced.
		long finishTime = SystemClock.uptimeMillis();

		// Throttle rendering to about 30 frames per second.
		if (lastFrameTime != 0L) {
			// Example: the previous frame ended at 1000 ms, so with a budget of 1000 / 30 = 33 ms
			// this frame must finish after 1033; a frame done at 1020 sleeps 13 ms. The first
			// frame, with lastFrameTime 0, never sleeps.
			long mustFinishAfter = lastFrameTime + 1000L / 30L;
			long sleepTime = mustFinishAfter - finishTime;

			if (sleepTime > 0L)
				SystemClock.sleep(sleepTime);
		}

		lastFrameTime = SystemClock.uptimeMillis();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed)
			this.requestLayoutContentPane();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLog.debug("GLRootView",
				"onSurfaceChanged: " + width + "x" + height + ", gl10: "
						+ gl.toString());

		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
		Utils.markRenderThread();

		GL11 gl11 = (GL11) gl;
		// The surface must belong to the GL object received in onSurfaceCreated.
		Utils.assertTrue(glContext == gl11);
		glCanvas.setSize(width, height);
		viewport.set(0, 0, width, height);
		scissorCountdown = 2;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GL11 glContext = (GL11) gl;
		if (this.glContext != null) {
			GLog.debug("GLRootView", "GLObject has changed from " + this.glContext
					+ " to " + glContext);
		}

		this.glContext = glContext;
		// A new canvas is built for every new GL object, so drawing never goes to an earlier one.
		glCanvas = new GL11Canvas(glContext);
		// Frames are drawn only after requestRender().
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void requestRender() {
		// Repeated calls before the next frame post only one request.
		if (!renderRequested) {
			renderRequested = true;
			super.requestRender();
		}
	}

	@Override
	public void setContentPane(GLView content) {
		if (contentPane == content)
			return;

		if (contentPane != null) {
			if (touchCaptured) {
				// Cancel the gesture still held by the old pane.
				long now = SystemClock.uptimeMillis();
				// The synthetic cancel has position 0,0 and no meta state.
				MotionEvent cancelEvent = MotionEvent.obtain(now, now,
						MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
				contentPane.onTouch(cancelEvent);
				cancelEvent.recycle();
				touchCaptured = false;
			}

			contentPane.detach();
			ImageData.release();
		}

		contentPane = content;

		if (contentPane != null) {
			contentPane.attach(this);
			requestLayoutContentPane();
		}
	}

	public void setPopupView(GLView popupPane) {
		this.popupPane = popupPane;
	}

	public void setPopupView(View popupView) {
		this.popupView = popupView;
	}

	private class IdleRunner implements Runnable {
		/**
		 * True while the runner sits in the GL event queue, so at most one copy is queued.
		 */
		protected boolean queued;

		private IdleRunner() {
			queued = false;
		}

		// Runs one idle task; returns true when it should be queued again.
		private boolean runIdleTasks() {
			// Stops while a frame is pending; drawFrame queues the runner again after that frame.
			if (renderRequested)
				return false;
			else if (idleTasks.isEmpty()) {
				return false;
			} else {
				GLRoot.IdleTask task = idleTasks.removeFirst();
				// A task that returns true goes to the back of the queue, so repeating tasks take
				// turns with the rest.
				if (task.run(GLRootView.this, glCanvas)) {
					idleTasks.addLast(task);
				}

				return !idleTasks.isEmpty();
			}
		}

		@Override
		public void run() {
			renderLock.lock();
			try {
				queued = runIdleTasks();

				if (queued)
					queueEvent(this);
			} finally {
				renderLock.unlock();
			}
		}
	}
}
