/*
 * Loads thumbnails for each item of an ImageList on a background thread and hands them through a
 * Handler to a ThumbLoadListener. The worker waits on the loader's monitor while paused, cancelled
 * or with no pass pending. resume pauses and waits for the worker to go idle, bumps generation,
 * then wakes it for one full pass. Each thumbnail is sent as message 2 with the current
 * generation, and message 1 ends a pass. shutdown sets cancelled, joins the thread and removes
 * both message kinds.
 */
package com.lenovo.ms.player.photo;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

class ThumbnailLoader
{
	class LoaderTask implements Runnable
	{

		private Runnable newCancelTask(int id)
		{
			return new LoadFinishedRunnable(this, id);
		}

		private Runnable newBitmapTask(int id, Bitmap bitmap, int generation)
		{
			return new ThumbLoadedRunnable(this, generation, id, bitmap);
		}

		private void loadAll()
		{
			if (ThumbnailLoader.this.images == null)
				return;
			int count = ThumbnailLoader.this.images.getCount();
			for (int i = 0; i < count; i++)
			{
				// paused is volatile and checked between slow steps so a pass stops soon after
				// pause. A bitmap fetched after pausing is recycled instead of sent.
				if (ThumbnailLoader.this.paused)
					return;
				ImageItem image = ThumbnailLoader.this.images.getImageAt(i);
				if (image == null)
					continue;
				if (ThumbnailLoader.this.paused)
					return;
				Bitmap bitmap = image.getThumbnail();
				if (bitmap == null)
					continue;
				if (ThumbnailLoader.this.paused)
				{
					bitmap.recycle();
					return;
				}
				// The generation at send time travels with the bitmap.
				Runnable task = newBitmapTask(i, bitmap, ThumbnailLoader.this.generation);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = task;
				ThumbnailLoader.this.handler.sendMessage(msg);
			}

			// Sent only when the loop completes without a pause.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = newCancelTask(ThumbnailLoader.this.generation);
			ThumbnailLoader.this.handler.sendMessage(msg);
		}

		@Override
		public void run()
		{
			// Priority 10 is Process.THREAD_PRIORITY_BACKGROUND.
			Process.setThreadPriority(10);
			do
			{
				synchronized (ThumbnailLoader.this)
				{
					// Setting idle and notifying is what releases pauseAndWait. Cancellation
					// returns from run here.
					while ((ThumbnailLoader.this.paused)
							|| (ThumbnailLoader.this.cancelled)
							|| (ThumbnailLoader.this.pendingState == -1))
					{
						if (ThumbnailLoader.this.cancelled)
							return;
						ThumbnailLoader.this.idle = true;
						ThumbnailLoader.this.notify();
						try
						{
							ThumbnailLoader.this.wait();
						} catch (InterruptedException e)
						{
						}
						ThumbnailLoader.this.idle = false;
					}
				}
				// Runs outside the lock, so pause and resume can take the monitor during a pass.
				loadAll();
				synchronized (ThumbnailLoader.this)
				{
					// -1 means no pass pending, so the loop parks until the next resume.
					ThumbnailLoader.this.pendingState = -1;
				}
			}
			while (true);
		}

		private LoaderTask()
		{
		}

		ThumbnailLoader loader()
		{
			return ThumbnailLoader.this;
		}
	}

	int generation;
	final Handler handler = new ThumbnailHandler(this);
	final ThumbLoadListener callback;
	private final ContentResolver resolver;
	private final ImageList images;
	private Thread loaderThread;
	private volatile boolean paused;
	private int pendingState;
	private boolean idle;
	private boolean cancelled;

	public ThumbnailLoader(ContentResolver contentresolver, ImageList imagelist,
			ThumbLoadListener thumbcallback)
	{
		// Starts paused with nothing pending, so the worker parks until resume is called.
		paused = true;
		pendingState = -1;
		cancelled = false;
		idle = false;
		resolver = contentresolver;
		loaderThread = new Thread(new LoaderTask());
		loaderThread.setName("ThumbGettter");
		loaderThread.start();
		images = imagelist;
		callback = thumbcallback;
	}

	/**
	 * wait releases the monitor, letting the worker enter its synchronized block, set idle and
	 * notify.
	 */
	private synchronized void pauseAndWait()
	{
		pause();
		while (!idle)
			try
			{
				wait();
			} catch (InterruptedException e)
			{
			}
	}

	public synchronized void pause()
	{
		PhotoUtils.assertTrue(loaderThread != null);
		paused = true;
		// Also cancels any decode running on the loader thread through DecodeManager.
		DecodeManager.getInstance().cancelThreadDecoding(loaderThread, resolver);
	}

	public synchronized void resume()
	{
		pauseAndWait();
		// 1 marks a pass as pending; the incremented generation tags this pass's results.
		pendingState = 1;
		generation++;
		paused = false;
		DecodeManager.getInstance().allowThreadDecoding(loaderThread);
		notify();
	}

	public void shutdown()
	{
		synchronized (this)
		{
			// cancelled is set only once the worker is idle. join runs outside the lock so the
			// worker can take the monitor and return.
			pauseAndWait();
			cancelled = true;
			notify();
		}
		try
		{
			loaderThread.join();
		} catch (InterruptedException e)
		{
		}
		loaderThread = null;
		// Drops queued thumbnail and end-of-pass messages so none are delivered after shutdown.
		handler.removeMessages(2);
		handler.removeMessages(1);
	}

}
