/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: buffer.ChannelBuffer (wraps Netty's).
 */
package org.a.a.e;

import java.nio.charset.Charset;

import org.jboss.netty.buffer.ChannelBuffer;

public class g {

    private final ChannelBuffer buffer;

    public g(ChannelBuffer buffer) {
        this.buffer = buffer;
    }

    public ChannelBuffer buffer() {
        return buffer;
    }

    public boolean h() {
        return buffer.readable();
    }

    public String a(Charset charset) {
        return buffer.toString(charset);
    }

    public void a(byte[] src) {
        buffer.writeBytes(src);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
