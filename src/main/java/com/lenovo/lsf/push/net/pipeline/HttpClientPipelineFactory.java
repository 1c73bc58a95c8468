/*
 * Base Netty ChannelPipelineFactory whose getPipeline returns null; subclasses override it to
 * assemble their own HTTP client pipelines.
 */
package com.lenovo.lsf.push.net.pipeline;

import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelPipeline;

public class HttpClientPipelineFactory implements ChannelPipelineFactory {
    @Override
    public ChannelPipeline getPipeline() throws Exception {
        return null;
    }
}
