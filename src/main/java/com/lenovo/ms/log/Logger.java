/*
 * Abstract logging front end. The public one-letter methods prefix each message with the tag and a
 * level letter, then pass it to the abstract hooks that subclasses implement. The static getLogger
 * factories build an instance of a class registered process-wide through registerLogger. Without
 * such a class they build a fallback: DBLogger when a Context is given, DefaultLogger otherwise.
 */
package com.lenovo.ms.log;

import android.content.Context;

public abstract class Logger {
	protected Context mContext;
	protected String tag;
	private static Class<? extends Logger> loggerClass = null;

	public Logger() {
		super();
	}
	
	public static Logger getLogger(Context c, String tag){
		Logger logger = null;
		if (loggerClass != null) {
			try {
				// newInstance needs an accessible no-arg constructor. If it fails, the exception
				// is printed and logger stays null, so the fallback below is used.
				logger = loggerClass.newInstance();
				logger.tag = tag;
				logger.mContext = c;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if(logger == null){
			logger = new DBLogger(tag);
			logger.mContext = c;
		}
		return logger;
	}

	public static Logger getLogger(String tag) {
		Logger logger = null;
		if (loggerClass != null) {
			try {
				logger = loggerClass.newInstance();
				logger.tag = tag;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if(logger == null){
			logger = new DefaultLogger(tag);
		}
		
		return logger;
	}

	public static void registerLogger(Class<? extends Logger> loggerClass) {
		Logger.loggerClass = loggerClass;
	}

	public static void unregisterLogger() {
		Logger.loggerClass = null;
	}

	public Logger(String tag) {
		this.tag = tag;
	}

	public void d(String msg) {
		// For tag "Net", d("up") passes "[Net D]up". The shown subclasses also log under the bare
		// tag, so the tag appears twice in logcat.
		debug("[" + tag + " D]" + msg);
	}

	protected abstract void debug(String msg);

	public void e(String msg) {
		error("[" + tag + " E]" + msg);
	}

	public void e(String msg, Throwable throwable) {
		error("[" + tag + " E]" + msg, throwable);
	}

	protected abstract void error(String msg);

	protected abstract void error(String msg, Throwable throwable);

	public String getTag() {
		return tag;
	}

	public void i(String msg) {
		info("[" + tag + " I]" + msg);
	}

	protected abstract void info(String msg);

	public void v(String msg) {
		verbose("[" + tag + " V]" + msg);
	}

	protected abstract void verbose(String msg);

	public void w(String msg) {
		warn("[" + tag + " W]" + msg);
	}

	protected abstract void warn(String msg);
	 
	
}
