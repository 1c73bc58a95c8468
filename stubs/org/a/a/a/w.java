/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.ChannelHandlerContext (wraps the one Netty hands in).
 */
package org.a.a.a;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;

public class w {

    private final ChannelHandlerContext ctx;

    public w(ChannelHandlerContext ctx) {
        this.ctx = ctx;
    }

    public o a() {
        return new o(ctx.getChannel());
    }

    public void a(ChannelEvent e) {
        ctx.sendUpstream(e);
    }

    public x b() {
        return (x) ctx.getPipeline();
    }
}
