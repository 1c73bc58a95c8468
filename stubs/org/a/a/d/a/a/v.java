/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: handler.codec.http.HttpVersion (fields in Netty's order pattern, HTTP_1_0, HTTP_1_1).
 */
package org.a.a.d.a.a;

import org.jboss.netty.handler.codec.http.HttpVersion;

public class v {

    public static final HttpVersion b = HttpVersion.HTTP_1_0;
}
