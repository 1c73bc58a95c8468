/*
 * Runnable that removes the friend called name from the group groupName through the connection
 * manager; XmppBridge.removeFriendFromGroup queues it while connected.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class UpdateDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String name;
  private final String groupName;

  UpdateDeviceTask(XmppBridge bridge, String name, String groupName)
  {
    this.bridge = bridge;
    this.name = name;
    this.groupName = groupName;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.removeFriendFromGroup(this.name, this.groupName);
  }
}
