/*
 * Runnable that, for each JID string from a roster-updated callback, calls updateRosterFriend on
 * the connection manager one entry at a time on the bridge's worker thread.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import java.util.Collection;
import java.util.Iterator;

class UpdateEntriesTask
  implements Runnable
{
  final XmppBridge bridge;
  private final Collection entries;

  UpdateEntriesTask(XmppBridge bridge, Collection entries)
  {
    this.bridge = bridge;
    this.entries = entries;
  }

  @Override
  public void run()
  {
    Iterator iterator = this.entries.iterator();
    while (iterator.hasNext())
      this.bridge.connectionManager.updateRosterFriend((String)iterator.next());
  }
}
