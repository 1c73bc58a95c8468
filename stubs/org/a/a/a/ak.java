/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.ChannelPipelineFactory.
 */
package org.a.a.a;

import org.jboss.netty.channel.ChannelPipelineFactory;

public interface ak extends ChannelPipelineFactory {

    x getPipeline() throws Exception;
}
