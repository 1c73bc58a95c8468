package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import java.util.Collection;
import java.util.Iterator;

class AddEntriesTask
  implements Runnable
{
  final XmppBridge bridge;
  private final Collection entries;

  AddEntriesTask(XmppBridge paramXmppBridge, Collection paramCollection)
  {
    this.bridge = paramXmppBridge;
    this.entries = paramCollection;
  }

  @Override
  public void run()
  {
    Iterator localIterator = this.entries.iterator();
    while (localIterator.hasNext())
      this.bridge.connectionManager.addRosterFriend((String)localIterator.next());
  }
}
