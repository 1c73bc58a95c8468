/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.socket.oio.OioClientSocketChannelFactory.
 */
package org.a.a.a.a.a;

import java.util.concurrent.Executor;

import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;

public class c extends OioClientSocketChannelFactory {

    public c(Executor workerExecutor) {
        super(workerExecutor);
    }
}
