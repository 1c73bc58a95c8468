/*
 * Routes level-generic logging calls to the level-specific methods of Logger2, which subclasses
 * must supply. isEnabled and both log overloads use the same four-way switch, so adding a level
 * means extending all three switches.
 */
package org.alvanex;

/**
 * 按日志级别分发到对应方法的日志基类。
 *
 */
public abstract class AbstractLogger implements Logger2 {

    protected AbstractLogger() {
    }

    /**
     * Answers by asking the matching isXxxEnabled method; a null level makes the enum switch throw
     * NullPointerException before any case is chosen.
     */
    public boolean isEnabled(Level level) {
        final boolean enabled;
        switch (level) {
            case DEBUG:
                enabled = isDebugEnabled();
                break;
            case INFO:
                enabled = isInfoEnabled();
                break;
            case WARN:
                enabled = isWarnEnabled();
                break;
            case ERROR:
                enabled = isErrorEnabled();
                break;
            // Reached only for a Level constant other than the four handled; throwing stops the
            // call instead of silently dropping the check.
            default:
                throw new Error();
        }
        return enabled;
    }

    public void log(Level level, String message) {
        switch (level) {
            case DEBUG:
                debug(message);
                break;
            case INFO:
                info(message);
                break;
            case WARN:
                warn(message);
                break;
            case ERROR:
                error(message);
                break;
            default:
                throw new Error();
        }
    }

    /**
     * Same dispatch as log(Level, String), passing the throwable on to the two-argument form of
     * each level method.
     */
    public void log(Level level, String message, Throwable throwable) {
        switch (level) {
            case DEBUG:
                debug(message, throwable);
                break;
            case INFO:
                info(message, throwable);
                break;
            case WARN:
                warn(message, throwable);
                break;
            case ERROR:
                error(message, throwable);
                break;
            default:
                throw new Error();
        }
    }

}
