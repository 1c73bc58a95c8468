/*
 * Runnable that asks the bridge's connection manager to create the group with the stored name,
 * running on the bridge's worker thread.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class DeleteDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String groupName;

  DeleteDeviceTask(XmppBridge bridge, String groupName)
  {
    this.bridge = bridge;
    this.groupName = groupName;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.createGroup(this.groupName);
  }
}
