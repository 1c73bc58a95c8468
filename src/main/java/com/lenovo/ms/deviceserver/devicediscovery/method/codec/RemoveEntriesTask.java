package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import java.util.Collection;
import java.util.Iterator;

class RemoveEntriesTask
  implements Runnable
{
  final XmppBridge bridge;
  private final Collection entries;

  RemoveEntriesTask(XmppBridge paramXmppBridge, Collection paramCollection)
  {
    this.bridge = paramXmppBridge;
    this.entries = paramCollection;
  }

  @Override
  public void run()
  {
    Iterator localIterator = this.entries.iterator();
    while (localIterator.hasNext())
      this.bridge.connectionManager.removeCachedFriend((String)localIterator.next());
  }
}
