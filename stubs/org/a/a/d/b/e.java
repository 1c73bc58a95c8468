/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: handler.timeout.IdleStateEvent (wraps the one Netty hands in).
 */
package org.a.a.d.b;

import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class e {

    final IdleStateEvent event;

    e(IdleStateEvent event) {
        this.event = event;
    }

    public IdleState a() {
        return event.getState();
    }
}
