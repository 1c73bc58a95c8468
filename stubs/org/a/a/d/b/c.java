/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: handler.timeout.IdleStateAwareChannelUpstreamHandler.
 */
package org.a.a.d.b;

import org.a.a.a.al;
import org.a.a.a.w;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class c extends al {

    @Override
    public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent event) throws Exception {
        if (event instanceof IdleStateEvent) {
            channelIdle(new w(ctx), new e((IdleStateEvent) event));
        } else {
            super.handleUpstream(ctx, event);
        }
    }

    public void channelIdle(w ctx, e e) throws Exception {
        ctx.a(e.event);
    }
}
