/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: bootstrap.ClientBootstrap.
 */
package org.a.a.f;

import java.net.InetSocketAddress;

import org.a.a.a.ad;
import org.a.a.a.ak;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFactory;

public class a extends ClientBootstrap {

    public a(ChannelFactory factory) {
        super(factory);
    }

    public void a(String key, Object value) {
        setOption(key, value);
    }

    public void a(ak pipelineFactory) {
        setPipelineFactory(pipelineFactory);
    }

    public ad a(InetSocketAddress remoteAddress) {
        return new ad(connect(remoteAddress));
    }
}
