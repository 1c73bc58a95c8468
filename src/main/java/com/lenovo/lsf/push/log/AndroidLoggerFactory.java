package com.lenovo.lsf.push.log;

import org.alvanex.a;
import org.alvanex.e;

public class AndroidLoggerFactory extends e {

    @Override
    public a newInstance(String loggerName) {
        return new AndroidLogger(loggerName);
    }

}
