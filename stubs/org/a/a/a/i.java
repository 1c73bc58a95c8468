/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.ExceptionEvent (wraps the one Netty hands in).
 */
package org.a.a.a;

import org.jboss.netty.channel.ExceptionEvent;

public class i {

    final ExceptionEvent event;

    i(ExceptionEvent event) {
        this.event = event;
    }

    public Throwable a() {
        return event.getCause();
    }
}
