package com.lenovo.ms.deviceserver.logging;

/**
 * logger utility class
 * 
 */
public abstract class Logger {
    /**
     * the logger implementation class
     */
    private static Class<? extends Logger> loggerClass = null;
    /**
     * the logger tag
     */
    protected String tag;

    /**
     * the default constructor
     */
    public Logger() {
    }

    /**
     * create a Logger instance with the specific tag
     * 
     * @param tag the logger tag
     */
    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * get an logger instance with the specific tag, if logger was not assigned
     * then a default logger instance with AndroidLogger will be returned
     * 
     * @param tag the logger tag
     * @return the logger instance
     */
    public static Logger create(String tag) {

        // The configured class needs an accessible no-argument constructor. The tag is assigned
        // after construction, not through the String constructor.
        AndroidLogger androidLogger = null;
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

        // If instantiation fails, the error is only printed and logger stays null. The caller
        // therefore always gets a usable AndroidLogger instead.
        if (logger == null) {
            androidLogger = new AndroidLogger(tag);
        }

        return logger == null ? androidLogger : logger;
    }

    /**
     * Subclasses receive the message with its level prefix already added by the public methods
     * below.
     */
    protected abstract void writeDebug(String message);

    protected abstract void writeErrorWithThrowable(String message, Throwable t);

    protected abstract void writeError(String message);

    protected abstract void writeInfo(String message);

    protected abstract void writeWarn(String message);

    protected abstract void writeVerbose(String message);

    /**
     * log error.
     * 
     * @param message error message
     */
    public void logError(String message, Throwable t) {
        // Every public log method prepends a fixed bracketed prefix with a level letter before
        // handing the message to the subclass.
        writeErrorWithThrowable("[Magic DeviceServer E]" + message, t);
    }

    /**
     * log debug.
     * 
     * @param message debug message
     */
    public void logDebug(String message) {
        writeDebug("[Magic DeviceServer D]" + message);
    }

    /**
     * log information(not erroneous).
     * 
     * @param message informative message
     */
    public void logInfo(String message) {
        writeInfo("[Magic DeviceServer I]" + message);
    }

    /**
     * log warn.
     * 
     * @param message warn message.
     */
    public void logWarn(String message) {
        writeWarn("[Magic DeviceServer W]" + message);
    }

    /**
     * log verbose.
     * 
     * @param message verbose message.
     */
    public void logVerbose(String message) {
        writeVerbose("[Magic DeviceServer V]" + message);
    }

    /**
     * log error.
     * 
     * @param message error message
     */
    public void logErrorMessage(String message) {
        // Same prefix as logError, but there is no throwable and the message goes to writeError.
        writeError("[Magic DeviceServer E]" + message);
    }
}
