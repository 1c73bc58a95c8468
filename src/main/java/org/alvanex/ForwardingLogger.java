/*
 * Wraps another Logger2 and hands every call, including the enabled checks, straight to it with
 * the same arguments, adding no behaviour of its own. LoggerFactory.getInstance returns one of
 * these around whatever the default factory built, so callers hold the wrapper rather than the
 * factory's own object.
 */
package org.alvanex;

final class ForwardingLogger implements Logger2 {//ForwardingLogger类

    final Logger2 logger;//final修饰的Logger2类的变量，这里先申明，等待实例化

    /**
     * The delegate is not checked here; a null one only fails, with NullPointerException, on the
     * first logging call.
     */
    ForwardingLogger(Logger2 logger) {//定义构造函数
        this.logger = logger;
    }

    @Override
    public void debug(String msg) {
        logger.debug(msg);
    }

    /**
     * The first argument is passed on as the message; no formatting happens in this class.
     */
    @Override
    public void debug(String format, Throwable throwable) {
        logger.debug(format, throwable);
    }

    @Override
    public void error(String msg) {
        logger.error(msg);
    }

    @Override
    public void error(String format, Throwable throwable) {
        logger.error(format, throwable);
    }



    @Override
    public void info(String msg) {
        logger.info(msg);
    }

    @Override
    public void info(String format, Throwable throwable) {
        logger.info(format, throwable);
    }


    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }
    @Override
    public boolean isErrorEnabled() {
        return logger.isErrorEnabled();
    }
    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }
    @Override
    public boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }



    @Override
    public void warn(String msg) {
        logger.warn(msg);
    }

    @Override
    public void warn(String format, Throwable throwable) {
        logger.warn(format, throwable);
    }

}
