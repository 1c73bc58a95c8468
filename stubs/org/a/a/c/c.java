/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: util.CharsetUtil.
 */
package org.a.a.c;

import java.nio.charset.Charset;

import org.jboss.netty.util.CharsetUtil;

public class c {

    public static final Charset d = CharsetUtil.UTF_8;
}
