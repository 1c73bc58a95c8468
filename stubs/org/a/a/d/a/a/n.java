/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: handler.codec.http.HttpChunk (wraps the one Netty decodes).
 */
package org.a.a.d.a.a;

import org.a.a.e.g;
import org.jboss.netty.handler.codec.http.HttpChunk;

public class n {

    private final HttpChunk chunk;

    public n(HttpChunk chunk) {
        this.chunk = chunk;
    }

    public boolean c() {
        return chunk.isLast();
    }

    public g b() {
        return new g(chunk.getContent());
    }
}
