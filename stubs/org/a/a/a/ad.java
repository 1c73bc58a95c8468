/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.ChannelFuture (wraps the one Netty hands in).
 */
package org.a.a.a;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class ad {

    private final ChannelFuture future;

    public ad(ChannelFuture future) {
        this.future = future;
    }

    public void a(final c listener) {
        future.addListener(new ChannelFutureListener() {
            public void operationComplete(ChannelFuture f) throws Exception {
                listener.operationComplete(new ad(f));
            }
        });
    }

    public o b() {
        Channel channel = future.getChannel();
        return channel == null ? null : new o(channel);
    }

    public boolean d() {
        return future.isSuccess();
    }

    public ad e() {
        future.awaitUninterruptibly();
        return this;
    }
}
