/*
 * Runnable that, for each JID string in a roster-added collection, calls addRosterFriend on the
 * bridge's connection manager, running on the bridge's single worker thread.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import java.util.Collection;
import java.util.Iterator;

class AddEntriesTask
  implements Runnable
{
  final XmppBridge bridge;
  private final Collection entries;

  AddEntriesTask(XmppBridge bridge, Collection entries)
  {
    this.bridge = bridge;
    this.entries = entries;
  }

  @Override
  public void run()
  {
    Iterator iterator = this.entries.iterator();
    while (iterator.hasNext())
      this.bridge.connectionManager.addRosterFriend((String)iterator.next());
  }
}
