package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import java.util.Collection;
import java.util.Iterator;

class UpdateEntriesTask
  implements Runnable
{
  final XmppBridge bridge;
  private final Collection entries;

  UpdateEntriesTask(XmppBridge paramXmppBridge, Collection paramCollection)
  {
    this.bridge = paramXmppBridge;
    this.entries = paramCollection;
  }

  @Override
  public void run()
  {
    Iterator localIterator = this.entries.iterator();
    while (localIterator.hasNext())
      this.bridge.connectionManager.updateRosterFriend((String)localIterator.next());
  }
}
