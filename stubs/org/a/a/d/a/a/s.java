/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: handler.codec.http.HttpRequest.
 */
package org.a.a.d.a.a;

import org.a.a.e.g;

public interface s {

    void b(String name, Object value);

    void a(g content);
}
