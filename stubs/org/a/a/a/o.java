/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.Channel (wraps the one Netty hands in).
 */
package org.a.a.a;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;

public class o {

    final Channel channel;

    o(Channel channel) {
        this.channel = channel;
    }

    public ad a(Object message) {
        return new ad(channel.write(message));
    }

    public SocketAddress p() {
        return channel.getRemoteAddress();
    }

    public ad i() {
        return new ad(channel.close());
    }

    public ad j() {
        return new ad(channel.getCloseFuture());
    }
}
