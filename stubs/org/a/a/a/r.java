/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.ChannelStateEvent (wraps the one Netty hands in).
 */
package org.a.a.a;

import org.jboss.netty.channel.ChannelStateEvent;

public class r {

    final ChannelStateEvent event;

    r(ChannelStateEvent event) {
        this.event = event;
    }
}
