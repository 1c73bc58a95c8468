package com.lenovo.lsf.push.net.pipeline;

import org.a.a.a.ak;
import org.a.a.a.x;

public class HttpClientPipelineFactory implements ak {
    @Override
    public x getPipeline() throws Exception {
        return null;
    }
}
