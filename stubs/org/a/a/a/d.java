/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.UpstreamMessageEvent.
 */
package org.a.a.a;

import java.net.SocketAddress;

import org.jboss.netty.channel.UpstreamMessageEvent;

public class d extends UpstreamMessageEvent implements n {

    public d(o channel, Object message, SocketAddress remoteAddress) {
        super(channel.channel, message, remoteAddress);
    }
}
