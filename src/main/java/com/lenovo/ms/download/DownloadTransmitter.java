/*
 * Downloads one task over HTTP into a temporary file, resuming from the task's byte range, and
 * moves the file to its final name once all bytes have arrived. download makes up to five calls to
 * transmitOnce, ten seconds apart, until one returns true; transmitOnce reports progress and
 * results through the TaskCallback and records the outcome in the task's status. A Retry status
 * carries over between attempts, so the partial file is kept and resumed, while any other status
 * starts with a check for an already finished file. The fields finalFile, targetFile and cancelled
 * are shared across attempts, so one transmitter serves one task at a time.
 */
package com.lenovo.ms.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lenovo.ms.sync.utility.SyncUtils;
import com.lenovo.ms.sync.utility.SyncUtils.NetworkType;
import com.lenovo.ms.download.callback.TaskCallback;
import com.lenovo.ms.download.error.TaskException;
import com.lenovo.ms.download.model.DownloadTask;
import com.lenovo.ms.download.model.DownloadTask.TaskStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpParams;

public class DownloadTransmitter {
	private static final String MAGIC_FOLDER_NAME = "MagicShare/Receive/";
	private final Context context;
	private String saveDir = null;
	private File finalFile;
	private File targetFile;
	/**
	 * Set by cancel from another thread and read after each chunk; volatile makes the write
	 * visible to the download loop.
	 */
	private volatile boolean cancelled;

	public DownloadTransmitter(Context context) {
		this.context = context;
		cancelled = false;
		File sdcardDir = Environment.getExternalStorageDirectory();
		if (sdcardDir != null) {
			// saveDir stays null when no external storage directory is returned.
			saveDir = DownloadUtils.getOrCreateDir(sdcardDir, MAGIC_FOLDER_NAME);
		}
	}

	public static String getDefaultSaveDir() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		return DownloadUtils.getOrCreateDir(sdcardDir, MAGIC_FOLDER_NAME);
	}

	/**
	 * Creates an HTTP client with the connection and socket timeouts set.
	 * 
	 * @param isLongTimeout whether to use the longer socket timeout
	 * @return the client
	 * @throws TaskException if no network is available
	 */
	private HttpClient createHttpClient(boolean isLongTimeout)
			throws TaskException {
		NetworkType mNetworkType = SyncUtils.getNetworkType(context);
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		// With no network, TaskException code 9 is thrown; transmitOnce catches it, deletes the
		// partial file and marks the task Retry.
		if (NetworkType.NOTHING == mNetworkType) {
			throw new TaskException(9);
		} else {
			HttpParams mHttpParams = mHttpClient.getParams();
			HttpConnectionParamBean mHttpConnectionParams = new HttpConnectionParamBean(
					mHttpParams);
			// The connection timeout is 120000 ms; the socket read timeout is 450000 ms for long
			// requests and 120000 ms otherwise.
			mHttpConnectionParams
					.setConnectionTimeout(120000);
			if (isLongTimeout) {
				mHttpConnectionParams
						.setSoTimeout(450000);
			} else {
				mHttpConnectionParams
						.setSoTimeout(120000);
			}
		}
		return mHttpClient;
	}

	private boolean isDownloaded(DownloadTask task, File file) {
		boolean downloaded = false;
		if (file == null) {
			return downloaded;
		}
		long lastModified = file.lastModified();
		long isoTime = DownloadUtils.parseIsoTime(task.getSavePath());
		// Times are compared in whole seconds, so 5123 ms and 5900 ms both give 5 and match; the
		// file length must also equal the task size.
		if ((lastModified / 1000 == isoTime / 1000)
				&& file.length() == task.getSize()) {
			downloaded = true;
		}
		return downloaded;
	}

	private boolean transmitOnce(DownloadTask task, TaskCallback callback) {
		BufferedInputStream bufferedInputStream = null;
		RandomAccessFile randomAccessFile = null;
		HttpGet httpget = null;
		String fileName = task.getFileName();
		boolean deleteUnfinishedFile = false;
		try {
			finalFile = DownloadUtils.getTaskFile(task, false, saveDir,
					MAGIC_FOLDER_NAME);
			targetFile = DownloadUtils.getTaskFile(task, true, saveDir,
					MAGIC_FOLDER_NAME);
			// On a Retry, the existing partial file and range are reused, and both the
			// finished-file check and file creation are skipped.
			if (task.getStatus() != TaskStatus.Retry) {
				if (isDownloaded(task, targetFile)) {
					task.setRange(task.getSize());
					task.setStatus(TaskStatus.Complete);
					task.setSavePath(DownloadUtils.buildPath(fileName,
							MAGIC_FOLDER_NAME));
					callback.onTaskFinished(task);
					return true;
				} else {
					// createNewFile leaves an existing file untouched, so bytes already written
					// stay in place for the Range request.
					targetFile.createNewFile();
				}
			}
			Log.i("Download", "DownloadTransmiter          begine to --------------------");
			URI uri = new URI(task.getUrl());
			String downloadUrl = uri.toString();
			boolean isLongTimeout = false;
			// URLs that contain both /content/ and lpsust= get the longer socket timeout.
			if (downloadUrl != null && downloadUrl.indexOf("/content/") != -1
					&& downloadUrl.indexOf("lpsust=") != -1) {
				isLongTimeout = true;
			}
			HttpClient httpClient = createHttpClient(isLongTimeout);
			httpget = new HttpGet(uri);
			httpget.setHeader("Content-Type", "text/xml; charset=utf-8");
			// Asks the server for the bytes from the current range to the end; with a range of 0
			// this is the whole file.
			httpget.setHeader("Range", "bytes=" + task.getRange() + "-");
			Log.i("Download", "DownloadTransmiter range = " + task.getRange());
			HttpResponse httpResponse = httpClient.execute(httpget);
			StatusLine statusLine = httpResponse.getStatusLine();
			int code = statusLine.getStatusCode();
			Log.i("Download", "DownloadManager                       request         code =  " + code);
			// A 401 ends the task with code 1 and returns true, so download stops retrying.
			if (code == 401) {
				task.setStatus(TaskStatus.Error);
				callback.onTaskFailed(task, new TaskException(1));
				return true;
			}
			long fileSize = 0;
			HttpEntity httpEntity = httpResponse.getEntity();
			fileSize = httpEntity.getContentLength();
			Log.i("Download", "DownloadManager                       request         fileSize  = " + fileSize);
			// The server did not report the file size
			if (fileSize < 0) {
				Log.i("Download", "download file size is error:" + fileSize);
				task.setStatus(TaskStatus.Error);
				callback.onTaskFailed(task, new TaskException(4));
				return true;
			}
			task.setStatus(TaskStatus.Running);
			bufferedInputStream = new BufferedInputStream(
					httpEntity.getContent());
			int readCount = -1;
			byte[] buffer = new byte[77056];
			randomAccessFile = new RandomAccessFile(targetFile, "rw");
			// Writing starts at the range offset, which matches the first byte the server sends
			// for the Range header.
			randomAccessFile.seek(task.getRange());
			while ((readCount = bufferedInputStream.read(buffer, 0,
					buffer.length)) >= 0) {
				randomAccessFile.write(buffer, 0, readCount);
				task.setRange(task.getRange() + readCount);
				// onTaskFinished is called after every chunk as a progress report, not only at the
				// end.
				callback.onTaskFinished(task);
				if (cancelled) {
					// Returning here still runs the finally block, which deletes the temporary
					// file and aborts the request.
					deleteUnfinishedFile = true;
					task.setStatus(TaskStatus.Cancel);
					callback.onTaskFinished(task);
					return true;
				}
			}
			long fileSizeDownloaded = randomAccessFile.length();
			Log.i("Download", "download file    targetFile.length():"
					+ fileSizeDownloaded + "task length = " + fileSize);
			// The file's full length, including bytes from earlier attempts, is compared with this
			// response's Content-Length; a shorter file returns false so another attempt is made.
			if (fileSizeDownloaded < fileSize) {
				task.setStatus(TaskStatus.Retry);
				return false;
			}
			// add the file to mediaprovider
			Uri sdPath = Uri.fromFile(targetFile);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					sdPath);
			context.sendBroadcast(intent);
		} catch (SocketTimeoutException e) {
			Log.e("Download", "download file SocketTimeoutException");
			Log.e("Download", e.toString(), e);
			task.setStatus(TaskStatus.Retry);
			return false;
		} catch (TaskException e) {
			Log.e("Download", "download file TransmitException");
			Log.e("Download", e.toString(), e);
			deleteUnfinishedFile = true;
			task.setStatus(TaskStatus.Retry);
			return false;
		} catch (Exception e) {
			Log.e("Download", "download file Exception");
			Log.e("Download", e.toString(), e);
			deleteUnfinishedFile = true;
			task.setStatus(TaskStatus.Retry);
			return false;
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
					bufferedInputStream.close();
				} catch (Exception ex) {
					Log.e("Download", ex.toString(), ex);
				}
			}
			if (deleteUnfinishedFile) {
				if (targetFile != null && targetFile.exists()) {
					targetFile.delete();
				}
			}
			if (httpget != null) {
				// abort releases the connection whether the attempt succeeded or failed.
				httpget.abort();
			}
		}
		// Completion requires the range to equal the task size exactly; the modification time is
		// read from the save path before that path is replaced by the built one.
		if (task.getSize() == task.getRange()) {
			targetFile.renameTo(finalFile);
			finalFile.setLastModified(DownloadUtils.parseIsoTime(task
					.getSavePath()));
			task.setSavePath(DownloadUtils.buildPath(fileName,
					MAGIC_FOLDER_NAME));
			task.setStatus(TaskStatus.Complete);
			callback.onTaskFinished(task);
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(finalFile));
			context.sendBroadcast(intent);
			return true;
		}
		// Any other byte count discards the temporary file and marks the task for another attempt.
		targetFile.delete();
		task.setStatus(TaskStatus.Retry);
		callback.onTaskFinished(task);
		return false;
	}

	public void cancel(DownloadTask task, TaskCallback callback) {
		cancelled = true;
	}

	public String getSaveDir() {
		return saveDir;
	}

	public boolean download(DownloadTask task, TaskCallback callback) {
		boolean taskResult = false;
		// Allows up to five attempts; a true result from transmitOnce, which covers completion,
		// cancel and hard errors, ends the loop.
		for (int count = 0; count < 5; count++) {
			Log.i("Download", "DownloadTransmiter begine to download   TRANSMIT_COUNT = " + count);
			if (transmitOnce(task, callback)) {
				break;
			}
			try {
				// sleep 10 seconds and then try again.
				Thread.sleep(10000);
			} catch (Exception e) {
			}
		}
		TaskStatus taskStatus = task.getStatus();
		// Only a Retry status is turned into a final Error with code 2; Error and Cancel were
		// already reported by transmitOnce and just return false.
		if (taskStatus == TaskStatus.Complete) {
			taskResult = true;
		} else if (taskStatus == TaskStatus.Retry) {
			task.setStatus(TaskStatus.Error);
			callback.onTaskFailed(task, new TaskException(2));
			if (targetFile != null && targetFile.exists()) {
				targetFile.delete();
			}
		}
		return taskResult;
	}
}
