/*
 * Runnable that, for each JID string from a roster-deleted callback, calls removeCachedFriend on
 * the connection manager in iteration order, on the bridge's worker thread.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import java.util.Collection;
import java.util.Iterator;

class RemoveEntriesTask
  implements Runnable
{
  final XmppBridge bridge;
  private final Collection entries;

  RemoveEntriesTask(XmppBridge bridge, Collection entries)
  {
    this.bridge = bridge;
    this.entries = entries;
  }

  @Override
  public void run()
  {
    Iterator iterator = this.entries.iterator();
    while (iterator.hasNext())
      this.bridge.connectionManager.removeCachedFriend((String)iterator.next());
  }
}
