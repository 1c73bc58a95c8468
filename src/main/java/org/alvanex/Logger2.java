/*
 * Logging contract with an enabled check and two message forms, plain and with a throwable, for
 * each of four levels: debug, info, warn and error.
 */
package org.alvanex;

/**
 * 日志类
 *
 */
public interface Logger2 {

    boolean isDebugEnabled();
    boolean isErrorEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();


    void debug(String message);

    void debug(String message, Throwable throwable);


    void error(String message);

    void error(String message, Throwable throwable);


    void info(String message);

    void info(String message, Throwable throwable);


    void warn(String message);

    void warn(String message, Throwable throwable);

}
