/*
 * Resends every locally queued feedback row on a background thread started by FeedBackService.
 * Each row is posted through FeedBackUtil and deleted only after the server confirms it. Failed
 * rows stay for the next pass. At the end, the cursor is closed and the service's isUploading flag
 * is cleared, so a later start can launch another pass.
 */
package com.lenovo.ms.feedback;

import android.database.Cursor;
import android.util.Log;

class FeedBackSyncRunnable implements Runnable {
	final FeedBackService service;

	FeedBackSyncRunnable(FeedBackService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Cursor cursor = FeedBackDatabase.getInstance(service.context)
				.queryFeedbacks();
		service.cursor = cursor;
		// An empty table skips the loop but still reaches the close and the flag reset.
		if (cursor.moveToFirst()) {
			do {
				// Indexes follow queryFeedbacks' column order: _id, advice, module, score.
				int feedbackId = cursor.getInt(0);
				String content = cursor.getString(1);
				String module = cursor.getString(2);
				float score = cursor.getFloat(3);
				Log.i("FeedBackService::", content);
				Log.i("FeedBackService::", module);
				boolean submitSuccess = FeedBackUtil.submitFeedback(service.context, content,
						module, score);
				if (submitSuccess) {
					// delete the local record once it has been uploaded
					FeedBackDatabase dbAdpter = FeedBackDatabase.getInstance(
							service.context);
					dbAdpter.deleteFeedback(feedbackId);
				}

			} while (cursor.moveToNext());
		}
		service.cursor.close();
		// Reset last, after the cursor is closed, so a new pass cannot overlap this one.
		FeedBackService.isUploading = false;
	}
}
