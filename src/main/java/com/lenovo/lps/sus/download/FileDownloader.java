/*
 * Downloads one file over HTTP on a background thread, appending it to a file in the given
 * directory and reporting through a DownloadListener. Shared preferences keep the last URL and a
 * failure count. A later run for the same URL resumes with a Range request, while a different URL
 * deletes any old file and starts fresh. The caller builds the object, starts the thread, and may
 * call cancel or stopDownload; both set one volatile flag that is checked before the request and
 * between reads. A run ends with at most one of onCompleted or onStopped, with onProgress calls
 * along the way.
 */
package com.lenovo.lps.sus.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.lenovo.lps.sus.util.Logger2;
import com.lenovo.lps.sus.util.NetworkUtils;

public class FileDownloader extends Thread {
	/**
	 * Volatile so that a write made by cancel on the caller's thread is seen by the download
	 * thread.
	 */
	private volatile boolean cancelled = false;// 终止标志
	private DownloadListener listener;
	private String tag = null;// 标识符
	private String url = null;
	/**
	 * The expected total size decides three things: whether an existing file is already complete,
	 * whether end of stream counts as success, and how often progress is reported.
	 */
	private long fileSize = 0;// 下载文件的大小
	private File directory = null;
	private String fileName = null;// 下载文件的名称
	private String filePath = null;// 下载文件存放路径(包括文件名称)
	private Context context = null;

	public FileDownloader(final Context context, final String tag,
			final String url, final long fileSize, final File directory,
			final String fileName, final DownloadListener listener) {
		this.context = context;
		this.listener = listener;
		this.tag = tag;
		if (this.tag == null) {
			this.tag = "SUSDownloadManager";
		}
		this.url = url;
		this.fileSize = fileSize;
		this.directory = directory;
		this.fileName = fileName;
		// The directory must be non-null, or toString throws here.
		this.filePath = this.directory.toString() + "/" + this.fileName;
	}

	/** 回调onCompleted方法 */
	private void notifyCompleted(final String filePath) {
		if (this.listener != null) {
			this.listener.onCompleted(filePath);
		}
	}

	/** 回调onStopped方法 */
	private void notifyStopped(final boolean paused) {
		if (this.listener != null) {
			this.listener.onStopped(paused);
		}
	}

	/** 取消下载 */
	public void cancel() {
		this.cancelled = true;
	}

	/**
	 * 设置listener
	 * 
	 * @param listener
	 */
	public void setListener(final DownloadListener listener) {
		this.listener = listener;
	}

	/** 停止下载 (Thread.stop() is final, hence the name) */
	public void stopDownload() {
		this.cancelled = true;
	}

	@Override
	public void run() {
		// 设置为后台优先级
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// Only done together with HTTP_OK leads to onCompleted. Every other value of responseCode
		// ends in onStopped.
		boolean done = false;
		InputStream input = null;
		int responseCode = 491;
		int redirectCount = 0;
		long downloaded = 0;
		long lastUpdate = 0;
		HttpGet getRequest = null;
		HttpResponse response = null;
		FileOutputStream outputStream = null;
		int statusCode;

		if (null == this.filePath || (null != this.filePath && 0 == this.filePath.length())) {
			return ;
		}

		boolean continuable = false;// 断点续传标志
		final SharedPreferences preferences = this.context
				.getSharedPreferences("SUS_IDENTIFICATIONFILE",
						Context.MODE_PRIVATE);
		final String downloadURL = preferences.getString(
				"SUS_IDENTIFICATIONFILE_DOWNLOADURL", null);
		int downloadFailNum = preferences.getInt("SUS_DOWNLOAD_FAIL_NUM", 0);
		// A partial file is kept only when the stored URL matches this one. For example, a stored
		// fail count of 13 with a short file deletes the file and resets the count to 0. A count
		// of 5 keeps the file and stores 6.
		if (null != downloadURL && downloadURL.equals(this.url)) {
			// 断点续传
			if (null != this.filePath) {
				final File existing = new File(this.filePath);
				if (null != existing && existing.exists()) {
					long filelen = existing.length();
					if (filelen == this.fileSize) {// 文件已下载完成
						notifyCompleted(this.filePath);
						return;
					} else {
						if (filelen > this.fileSize
								|| downloadFailNum > 12) {
							// 如果下载的文件已经比需要下载的文件大，就将它删除，重新下载
							// 或者下载失败的次数超过一定值，就删除文件
							existing.delete();
							downloadFailNum = 0;
						} else {
							++ downloadFailNum;
						}
					}
				}
			}
		} else {
			// 重新下载
			if (null != this.filePath) {
				final File existing = new File(this.filePath);
				if (null != existing && existing.exists()) {
					existing.delete();
				}
			}
			downloadFailNum = 0;
		}
		// Committed before any network work, so this attempt is counted even if it fails.
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString("SUS_IDENTIFICATIONFILE_DOWNLOADURL", this.url);
		editor.putInt("SUS_DOWNLOAD_FAIL_NUM", downloadFailNum);
		editor.commit();

		try {
			// A 128 KB buffer is reused for every read.
			final byte data[] = new byte[128 * 1024];
			File file = null;
			long size = 0;
			if (null != this.filePath) {
				file = new File(this.filePath);// 下载文件
				if (null != file) {
					if (file.exists()) {
						size = file.length();
						if (0 < size) {
							// 已有部分文件时续传，先以追加方式打开再关闭，确认文件可写
							outputStream = new FileOutputStream(
									this.filePath, true);
							// Resume is used only when bytes already exist. Starting downloaded at
							// their count makes the Range header and progress continue from that
							// point. If opening the file fails, the run ends through the
							// FileNotFoundException handler with 492.
							continuable = true;
							try {
								outputStream.close();
								outputStream = null;
							} catch (final IOException e) {
								Logger2.info("SUS",
										"exception when closing the file before download : "
												+ e);
							}
							// 初始下载文件长度
							downloaded = size;
						}
					}
				}
				file = null;
			}

			// Connect and socket timeouts of 5 seconds. A timeout surfaces as an exception from
			// execute or read and ends the attempt with 491.
			final BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					5000);// 设置连接超时时间
			HttpConnectionParams.setSoTimeout(httpParams,
					5000);// 设置请求超时时间
			final HttpClient httpClient = new DefaultHttpClient(
					httpParams);
			// Every path through this body ends in break, so each run sends one request.
			while (redirectCount < 5) {
				// 判断下载是否停止
				if (this.cancelled) {
					if (getRequest != null) {
						getRequest.abort();
						getRequest = null;
					}
					responseCode = 491;
					break;
				}
				redirectCount++;

				getRequest = new HttpGet(this.url);
				// 断点续传
				if (continuable && getRequest != null) {
					// With 40000 bytes already on disk, this sends "bytes=40000-".
					getRequest.addHeader("Range", "bytes=" + downloaded + "-");
				}
				try {
					response = httpClient.execute(getRequest);
				} catch (final SocketException e) {
					Logger2.error("SUS", "timeout exception trying to execute request for "
							+ this.url + " : " + e);
					// Each failure branch aborts and then nulls the request, so the finally block
					// does not abort it a second time.
					getRequest.abort();
					getRequest = null;
					responseCode = 491;
					break;

				} catch (final IllegalArgumentException e) {
					Logger2.error("SUS",
							"Arg exception trying to execute request for "
									+ this.url + " : " + e);
					getRequest.abort();
					getRequest = null;
					responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
					break;
				} catch (final java.io.IOException e) {
					if (NetworkUtils.isNetworkConnected(this.context)) {
						Logger2.info("SUS", "Execute Failed " + this.url + ", Net Up");
					} else {
						Logger2.info("SUS", "Execute Failed " + this.url + ", Net Down");
					}
					getRequest.abort();
					getRequest = null;
					responseCode = 491;
					break;
				}
				statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
					Logger2.info("SUS", "got HTTP response code 503");
					getRequest.abort();
					getRequest = null;
					responseCode = 193;
					break;
				}
				// A resumed request must get 206 and a fresh one must get 200. A server that
				// ignores Range and answers 200 to a resumed request is treated as a failure.
				if ((!continuable && statusCode != HttpURLConnection.HTTP_OK)
						|| (continuable && statusCode != HttpURLConnection.HTTP_PARTIAL)) {
					Logger2.error("SUS", "http error " + statusCode + " for download " + this.url);
					final Header header = response
							.getFirstHeader("Content-Length");
					if (header != null) {
						final String contentLength = header.getValue();
					}
					getRequest.abort();
					getRequest = null;
					responseCode = 491;// 下载失败
					break;
				}
				Logger2.info("SUS", "received response for " + this.url);
				// 检查文件大小是否正确
				// 获取文件大小
				String contentLength = null;
				final Header header = response.getFirstHeader("Content-Length");
				if (header != null) {
					contentLength = header.getValue();
					if (contentLength != null) {
						// A size mismatch is only logged. A non-numeric value throws
						// NumberFormatException, which the outer RuntimeException handler turns
						// into 491.
						final int contentlen = Integer.parseInt(contentLength);
						if (contentlen + downloaded != this.fileSize) {
							Logger2.warn("SUS",
									"fileSize error!!! fileSize=%d" + this.fileSize + "; contentLength=%d" + contentlen);
						}
					}
				}
				try {
					input = response.getEntity().getContent();
				} catch (final IOException e) {
					if (NetworkUtils.isNetworkConnected(this.context)) {
						Logger2.info("SUS", "Get Failed " + this.url + ", Net Up");
					} else {
						Logger2.info("SUS", "Get Failed " + this.url + ", Net Down");
					}
					getRequest.abort();
					getRequest = null;
					responseCode = 491;
					break;
				}
				// 接收数据
				int bytesRead = 0;
				int bytesWritten = 0;
				while (true) {
					// 判断下载是否停止
					if (this.cancelled) {
						getRequest.abort();
						getRequest = null;
						responseCode = 491;
						break;
					}
					try {
						bytesRead = input.read(data);
					} catch (final IOException e) {
						if (NetworkUtils.isNetworkConnected(this.context)) {
							Logger2.info("SUS", "Read Failed " + this.url + " Net Up");
						} else {
							Logger2.info("SUS", "Read Failed " + this.url + ", Net Down");
						}
						getRequest.abort();
						getRequest = null;
						responseCode = 491;
						break;
					}
					// At end of stream, success depends only on downloaded reaching fileSize, not
					// on the Content-Length check.
					if (bytesRead == -1) {// 下完
						if (contentLength != null && downloaded != Integer.parseInt(contentLength)) {
							Logger2.error("SUS", "mismatched content length " + this.url);
						} else {
							Logger2.error("SUS", "mismatched content length for " + this.url);
						}
						// 下载的长度达到需要下载的长度，就认为是下载成功
						if (downloaded >= this.fileSize) {
							Logger2.info("SUS", "download completed for " + this.url);
							done = true;// 文件下载完成
							responseCode = HttpURLConnection.HTTP_OK;
						} else {
							responseCode = 491;
						}
						break;
					}
					try {
						// The file is opened lazily in append mode on the first chunk, so the
						// resumed bytes stay in front of the new data.
						if (null == outputStream) {
							outputStream = new FileOutputStream(
									this.filePath, true);
						}
						outputStream.write(data, 0, bytesRead);
					} catch (final IOException e) {
						// A write failure ends the attempt as a failure. The bytes already written
						// stay on disk for a later resume.
						responseCode = 491;
						break;
					}
					bytesWritten = bytesRead;
					downloaded += bytesWritten;
					if (this.listener != null) {
						// Progress is reported once more than fileSize/128 bytes have arrived
						// since the last report. With fileSize 1280000, that means after more than
						// 10000 new bytes.
						final long notifyInterval = downloaded - lastUpdate;
						if (notifyInterval >= 0
								&& ((notifyInterval << 7) > this.fileSize)) {
							// 以进度形式回调
							this.listener.onProgress(downloaded, this.fileSize);
							lastUpdate = downloaded;
						}
					}
				}
				break;
			}
		} catch (final FileNotFoundException e) {
			Logger2.error("SUS", "FileNotFoundException for " + this.filePath + " : " + e);
			responseCode = 492;// 文件没有创建
		} catch (final RuntimeException e) {
			Logger2.error("SUS", "Exception for " + this.url + e.toString());
			responseCode = 491;
		} finally {
			// Runs on every path, including cancellation, to release the request, the response
			// stream and the file.
			if (getRequest != null) {
				getRequest.abort();
			}
			if (input != null) {
				try {
					input.close();
				} catch (final IOException ignore) {
				}
			}
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (final IOException e) {
					Logger2.info("SUS", "exception when closing the file after download : "
							+ e);
				}
			}
		}
		if (done && HttpURLConnection.HTTP_OK == responseCode) {
			notifyCompleted(this.filePath);
		} else {
			// 等待1秒
			try {
				// Waits one second before reporting the stop.
				Thread.sleep(1000L);
			} catch (final InterruptedException e) {
				Logger2.info("SUS", "exception when sleeping the thread : " + e);
			}
			// Passes the cancel flag, so a stop the caller asked for reports true and a network or
			// file failure reports false.
			notifyStopped(this.cancelled);
		}
	}
}
