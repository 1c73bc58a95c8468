/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: channel.WriteCompletionEvent (wraps the one Netty hands in).
 */
package org.a.a.a;

import org.jboss.netty.channel.WriteCompletionEvent;

public class y {

    final WriteCompletionEvent event;

    y(WriteCompletionEvent event) {
        this.event = event;
    }
}
