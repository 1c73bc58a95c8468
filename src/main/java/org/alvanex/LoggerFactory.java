/*
 * Creates loggers through a replaceable global factory, set to the Android one when the class
 * loads, and wraps each result in a ForwardingLogger.
 */
package org.alvanex;

import com.lenovo.lsf.push.log.AndroidLoggerFactory;

public abstract class LoggerFactory {

    /**
     * volatile so a factory installed by setDefaultFactory on one thread is seen by getInstance on
     * others.
     */
    private static volatile LoggerFactory defaultFactory;

    static {
        defaultFactory = new AndroidLoggerFactory();
    }

    public static LoggerFactory getDefaultFactory() {
        return defaultFactory;
    }

    public static Logger2 getInstance(Class<?> clazz) {
        return getInstance(clazz.getName());
    }

    /**
     * Reads the default factory at call time, so loggers created before a replacement keep the old
     * factory's logger.
     */
    public static Logger2 getInstance(String name) {
        Logger2 logger = getDefaultFactory().newInstance(name);
        return new ForwardingLogger(logger);
    }

    public static void setDefaultFactory(LoggerFactory defaultFactory) {
        if (defaultFactory == null) {
            throw new NullPointerException("defaultFactory");
        }
        LoggerFactory.defaultFactory = defaultFactory;
    }

    public abstract Logger2 newInstance(String name);
}
