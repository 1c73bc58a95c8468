/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: handler.codec.http.DefaultHttpRequest.
 */
package org.a.a.d.a.a;

import org.a.a.e.g;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpVersion;

public class r extends DefaultHttpRequest implements s {

    public r(HttpVersion version, HttpMethod method, String uri) {
        super(version, method, uri);
    }

    public void b(String name, Object value) {
        headers().set(name, value);
    }

    public void a(g content) {
        setContent(content.buffer());
    }
}
