/*
 * Runnable that hands one Smack presence to the connection manager's handlePresence on the
 * bridge's worker thread; XmppBridge queues it from presenceChanged roster callbacks.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import org.jivesoftware.smack.packet.Presence;

class HandlePresenceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final Presence presence;

  HandlePresenceTask(XmppBridge bridge, Presence presence)
  {
    this.bridge = bridge;
    this.presence = presence;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.handlePresence(this.presence);
  }
}
