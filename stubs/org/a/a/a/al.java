/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.SimpleChannelUpstreamHandler. It hands Netty's events to the app's
 * overloads, wrapping what Netty creates; the defaults pass the event on, as Netty's do.
 */
package org.a.a.a;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelState;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.codec.http.HttpChunk;
import org.jboss.netty.handler.codec.http.HttpResponse;

public class al implements ChannelUpstreamHandler {

    public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent e) throws Exception {
        w context = new w(ctx);
        if (e instanceof MessageEvent) {
            messageReceived(context, e instanceof n ? (n) e : new Received((MessageEvent) e));
        } else if (e instanceof ChannelStateEvent) {
            ChannelStateEvent se = (ChannelStateEvent) e;
            if (se.getState() == ChannelState.CONNECTED && se.getValue() != null) {
                channelConnected(context, new r(se));
            } else if (se.getState() == ChannelState.OPEN && !Boolean.TRUE.equals(se.getValue())) {
                channelClosed(context, new r(se));
            } else {
                ctx.sendUpstream(e);
            }
        } else if (e instanceof ExceptionEvent) {
            exceptionCaught(context, new i((ExceptionEvent) e));
        } else if (e instanceof WriteCompletionEvent) {
            writeComplete(context, new y((WriteCompletionEvent) e));
        } else {
            ctx.sendUpstream(e);
        }
    }

    public void messageReceived(w ctx, n e) throws Exception {
        ctx.a(e);
    }

    public void channelConnected(w ctx, r e) throws Exception {
        ctx.a(e.event);
    }

    public void channelClosed(w ctx, r e) throws Exception {
        ctx.a(e.event);
    }

    public void exceptionCaught(w ctx, i e) throws Exception {
        ctx.a(e.event);
    }

    public void writeComplete(w ctx, y e) throws Exception {
        ctx.a(e.event);
    }

    /** A message event from Netty whose HTTP message is shown in the app's types. */
    private static final class Received implements n {

        private final MessageEvent event;

        private final Object message;

        Received(MessageEvent event) {
            this.event = event;
            Object m = event.getMessage();
            if (m instanceof HttpResponse) {
                m = new org.a.a.d.a.a.d((HttpResponse) m);
            } else if (m instanceof HttpChunk) {
                m = new org.a.a.d.a.a.n((HttpChunk) m);
            }
            this.message = m;
        }

        public Object getMessage() {
            return message;
        }

        public SocketAddress getRemoteAddress() {
            return event.getRemoteAddress();
        }

        public Channel getChannel() {
            return event.getChannel();
        }

        public ChannelFuture getFuture() {
            return event.getFuture();
        }
    }
}
