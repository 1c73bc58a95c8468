/*
 * Routes a message to PushEngineLogger by level, so every call still depends on its enable flag.
 * WARNING is written at info level, and any exception thrown while logging is swallowed so callers
 * never see it.
 */
package com.lenovo.lsf.push.log;

import android.content.Context;

public class PushLog {

    public static enum LEVEL {
        ERROR, WARNING, INFO, DEBUG
    }

    public static void log(Context context, LEVEL level, String tag, String log) {
        try {
            switch (level) {

                case ERROR:

                    PushEngineLogger.error(context, tag, log);
                    break;
                case DEBUG:

                    PushEngineLogger.debug(context, tag, log);
                    break;
                case WARNING:

                    PushEngineLogger.info(context, tag, log);
                    break;
                case INFO:

                    PushEngineLogger.info(context, tag, log);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {

        }

    }
}
