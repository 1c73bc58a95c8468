/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: handler.codec.http.HttpMethod (fields in Netty's order OPTIONS, GET, HEAD, POST).
 */
package org.a.a.d.a.a;

import org.jboss.netty.handler.codec.http.HttpMethod;

public class u {

    public static final HttpMethod b = HttpMethod.GET;

    public static final HttpMethod d = HttpMethod.POST;
}
