/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.ChannelPipeline.
 */
package org.a.a.a;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.DefaultChannelPipeline;

public class x extends DefaultChannelPipeline {

    public void a(String name, ChannelHandler handler) {
        addLast(name, handler);
    }

    public void a(String oldName, String newName, ChannelHandler newHandler) {
        replace(oldName, newName, newHandler);
    }
}
