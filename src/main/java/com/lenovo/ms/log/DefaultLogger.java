/*
 * Sends every level to logcat and also appends each message, as tag colon message plus newline, to
 * log.txt in the external-storage .magicruntime folder. All instances share one static lock, so
 * writes to the file from different loggers and threads do not interleave.
 */
package com.lenovo.ms.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

class DefaultLogger extends Logger {
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes. Once log.txt reaches this size, the next write empties
	 * it and starts over.
	 */
	private static final long LOGFILESIZE = 10 * 1024 * 1024;// 10M
	private static final boolean DEBUG_SETTINGS = true;
	
	private static ReentrantLock lock = new ReentrantLock();
	
	public DefaultLogger(String tag) {
		super(tag);
	}

	@Override
	protected void debug(String msg) {
		Log.d(tag, msg);
		save(msg);
	}

	@Override
	protected void error(String msg) {
		Log.e(tag, msg);
		save(msg);
	}

	@Override
	protected void error(String msg, Throwable throwable) {
		Log.e(tag, msg, throwable);
		save(msg);
	}

	@Override
	protected void info(String msg) {
		Log.i(tag, msg);
		save(msg);
	}

	protected void save(String logmsg){
		lock.lock();
		if (DEBUG_SETTINGS) {
			FileOutputStream fos = null;
			try {
				if(logmsg != null && !logmsg.equals("")){
					Log.d("log", "tag : " + tag + " , logmsg : " + logmsg);
					File folder = new File(Environment.getExternalStorageDirectory()+"/.magicruntime/");
					if (!folder.exists()) {
						folder.mkdirs();
					}
					File logfile = new File(folder, "log.txt");
					// Below the limit the stream opens in append mode. At or above it, opening
					// without append truncates the file, so the file is reset rather than grown
					// further.
					if (logfile != null && logfile.length() < LOGFILESIZE) {
						fos = new FileOutputStream(logfile, true);
					} else {
						fos = new FileOutputStream(logfile);
					}
					fos.write((tag + ":" + logmsg + "\n").getBytes());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				lock.unlock();
			}
			
		}
	}
 
	@Override
	protected void verbose(String msg) {
		Log.v(tag, msg);
		save(msg);
	}

	@Override
	protected void warn(String msg) {
		Log.w(tag, msg);
		save(msg);
	}

}
