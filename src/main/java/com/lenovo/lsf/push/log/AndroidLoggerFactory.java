/*
 * Supplies a new AndroidLogger for each requested name, with that name as its Log tag.
 */
package com.lenovo.lsf.push.log;

import org.alvanex.Logger2;
import org.alvanex.LoggerFactory;

public class AndroidLoggerFactory extends LoggerFactory {

    @Override
    public Logger2 newInstance(String loggerName) {
        return new AndroidLogger(loggerName);
    }

}
