/*
 * Runnable that adds the friend called name to the group groupName through the connection manager;
 * XmppBridge.addFriendToGroup queues it while connected.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class UpdateFriendTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String name;
  private final String groupName;

  UpdateFriendTask(XmppBridge bridge, String name, String groupName)
  {
    this.bridge = bridge;
    this.name = name;
    this.groupName = groupName;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.addFriendToGroup(this.name, this.groupName);
  }
}
