/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.ChannelFutureListener.
 */
package org.a.a.a;

public interface c {

    void operationComplete(ad future) throws Exception;
}
