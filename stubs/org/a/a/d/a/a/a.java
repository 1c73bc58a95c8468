/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: handler.codec.http.HttpClientCodec.
 */
package org.a.a.d.a.a;

import org.jboss.netty.handler.codec.http.HttpClientCodec;

public class a extends HttpClientCodec {
}
