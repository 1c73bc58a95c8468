/*
 * Downloads one clipboard item into a file under MagicShare/Receive on external storage, on its
 * own thread. The caller fills the fields through the setters, then calls start(). run() resolves
 * the target path and drops any path that escapes the receive directory. It then picks an unused
 * file name, opens the source with ClipUrlBuilder and copies chunk by chunk. Each chunk is
 * reported through the shared PasteProgressManager and the WebServerService context. The item
 * counts as complete only when the copy ended normally with exactly fileSize bytes; otherwise the
 * partial file is deleted and the item is marked skipped.
 */
package com.lenovo.ms.webserver.clip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.webserver.service.WebServerService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClipReceiveTask extends Thread {

	static String TAG = "ContentClipboardPasteTask";
	private String sourcePath;
	private String serviceType;
	private String realm;
	private String sourceToken;
	private Context context;

	/**
	 * Stays null when the requested path resolves outside the receive directory, which skips the
	 * copy and reports the item as skipped.
	 */
	private File targetFile;
	private String taskId;
	private String dstAppId;
	private String srcAppId;

	private String fileName;
	private String subDir;
	private PasteProgressManager transferManager = PasteProgressManager
			.getInstance();

	/**
	 * Set only when the read loop exits without an exception; run() also requires the byte count
	 * to match before treating the item as complete.
	 */
	private boolean finished;
	/**
	 * Volatile so that a setStopped(true) call from another thread is seen by the copy loop at its
	 * next chunk.
	 */
	private volatile boolean stopped;
	/**
	 * Expected byte count; it defaults to 0 if never set.
	 */
	private long fileSize;



	private static int BUFFER_SIZE = 16 * 1024;

	/**
	 * The context must be a WebServerService, because progress notifications cast it.
	 */
	public ClipReceiveTask(Context ctxt) {
		this.context = ctxt;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test; the trailing separator keeps a sibling such as "Receive2" from matching "Receive". For
	 * example, subDir "../x" resolves to MagicShare/x and fails.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Creates missing parent directories but not the file itself. While the name is taken it
	 * inserts " (n)" before the extension, counting from 1: if "a.txt" exists it tries "a
	 * (1).txt", then "a (2).txt".
	 */
	private synchronized File makeUniqueFile(File file) {

		int i = 0;

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		File f = file;

		String name = file.getAbsolutePath();
		int dotIndex = name.lastIndexOf(".");
		while (f.exists()) {
			i++;

			// A dot counts as an extension only after the last separator, so "/dir.v/readme"
			// becomes "/dir.v/readme (1)".
			if (dotIndex > name.lastIndexOf(File.separatorChar)) {
				String pre = name.substring(0, dotIndex);
				String end = name.substring(dotIndex, name.length());
				f = new File(pre + " (" + i + ")" + end);
			} else {
				f = new File(name + " (" + i + ")");
			}

		}
		return f;
	}

	// Copies the source into the target file and reports progress; both streams are closed on a separate thread.
	private Long copyStream(InputStream srcStrem, OutputStream destStream) {
		long bytesRead = 0;
		if (srcStrem != null && destStream != null) {
			try {

				byte[] buf = new byte[BUFFER_SIZE];
				int len = -1;
				while (true) {
					len = srcStrem.read(buf);
					if (len > 0) {
						// Stopping or deleting the target file ends the loop at the next chunk,
						// yet finished is still set below; the size check in run() rejects such a
						// short copy.
						if (!stopped && targetFile.exists()) {
							destStream.write(buf, 0, len);
							destStream.flush();

							bytesRead = bytesRead + len;
							if (len > 0) {
								transferManager.onBytesTransferring(taskId, len);
								((WebServerService) context).notifyProgress(dstAppId, srcAppId, transferManager.getProgress(taskId));
							}

						} else {
							Log.i(TAG, "read break " + System.currentTimeMillis());
							break;
						}
						try {
							// The 10 ms pause after each chunk limits throughput to at most 16384
							// bytes per 10 ms, about 1.6 MB/s.
							Thread.currentThread().sleep(10);
						} catch (InterruptedException e) {
							// an interrupted pause does not stop the copy
						}

					} else {
						// A non-positive read count, including -1 at end of stream, ends the loop.
						break;
					}
				}

				finished = true;

			} catch (Exception e) {
				Log.e(TAG, "Exception : ", e);
			} finally {

				// The closing thread is only started here, so the method returns without waiting
				// for the close to finish.
				new Thread(new StreamCloseTask(this, srcStrem, destStream))
						.start();
			}
		}

		// Stays 0 when either stream is null.
		return bytesRead;
	}

	public void setFileSize(long size) {
		this.fileSize = size;
	}

	public void setSrcAppId(String appId) {
		this.srcAppId = appId;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public void setDstAppId(String dstAppId) {
		this.dstAppId = dstAppId;
	}

	public void setServiceType(String servicetype) {
		this.serviceType = servicetype;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSourcePath(String source) {
		this.sourcePath = source;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setSourceToken(String srctoken) {
		this.sourceToken = srctoken;
	}

	public void setSubDir(String subDir) {
		this.subDir = subDir;
	}

	@Override
	public void run() {
		// The item is marked as transferring before any file work, so failures below still end in
		// a skipped report.
		transferManager.onItemTransferring(taskId);
		Long copySize = 0L;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(),
					"MagicShare/Receive");
			File target;
			if (TextUtils.isEmpty(subDir)) {
				target = new File(dir, fileName);
			} else {
				target = new File(dir, subDir + "/" + fileName);
			}
			if (isInsideDir(dir, target)) {
				targetFile = target;
			}

			if (targetFile != null) {
				// FileOutputStream on the next line creates the file, which the exists() check in
				// copyStream needs.
				targetFile = makeUniqueFile(targetFile);
				OutputStream outStream = new BufferedOutputStream(
						new FileOutputStream(targetFile));
				InputStream inStream = null;
				try {
					inStream = ClipUrlBuilder.openContentStream(sourcePath, serviceType, realm,
							sourceToken);
				} finally {
					// If opening the source throws or yields null, the output stream is closed
					// here. A null input then makes copyStream return 0 without setting finished.
					if (inStream == null) {
						outStream.close();
					}
				}
				copySize = copyStream(inStream, outStream);
				Log.i(TAG, "copyFile ok ");
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception : ", e);
		}
		// With fileSize 1000, a finished copy of 1000 bytes completes; a copy of 600 bytes, or a
		// stopped copy, falls to the delete-and-skip branch.
		if (finished && copySize.longValue() == fileSize ) {
			transferManager.onItemCompleted(taskId, copySize);
			Uri uri = Uri.fromFile(targetFile);

		
			// Asks the media scanner to index the new file so that media apps can find it.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			context.sendBroadcast(intent);
			
			((WebServerService) context).notifyProgress(dstAppId,
					srcAppId, transferManager.getProgress(taskId));
		} else {
			// Removes the partial or empty file; onItemSkipped receives both the copied and the
			// expected byte counts.
			if (targetFile != null && targetFile.exists()) {
				targetFile.delete();
			}
			transferManager.onItemSkipped(taskId, copySize, fileSize);
			((WebServerService) context).notifyProgress(dstAppId,
					srcAppId, transferManager.getProgress(taskId));
		}
	}
}
