/*
 * Runnable that renames a roster group from groupName to newName through the connection manager;
 * XmppBridge.renameGroup queues it only when the connection is ready.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class PairDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String groupName;
  private final String newName;

  PairDeviceTask(XmppBridge bridge, String groupName, String newName)
  {
    this.bridge = bridge;
    this.groupName = groupName;
    this.newName = newName;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.renameGroup(this.groupName, this.newName);
  }
}
