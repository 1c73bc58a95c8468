/*
 * Runnable that makes the connection manager send an online presence; XmppBridge.refreshDevices
 * queues it.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class RefreshDevicesTask
  implements Runnable
{
  final XmppBridge bridge;

  RefreshDevicesTask(XmppBridge bridge)
  {
    this.bridge = bridge;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.sendOnlinePresence();
  }
}
