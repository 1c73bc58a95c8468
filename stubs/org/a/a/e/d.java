/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: buffer.ChannelBuffers.
 */
package org.a.a.e;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class d {

    public static g a(int initialCapacity) {
        return new g(ChannelBuffers.dynamicBuffer(initialCapacity));
    }

    public static g b(g[] buffers) {
        ChannelBuffer[] parts = new ChannelBuffer[buffers.length];
        for (int k = 0; k < buffers.length; k++) {
            parts[k] = buffers[k].buffer();
        }
        return new g(ChannelBuffers.wrappedBuffer(parts));
    }
}
