/*
 * Runnable that removes the friend with the stored device id through the connection manager;
 * XmppBridge.unpairDevice queues it when connected.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class UnpairDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;

  UnpairDeviceTask(XmppBridge bridge, String deviceId)
  {
    this.bridge = bridge;
    this.deviceId = deviceId;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.removeFriend(this.deviceId);
  }
}
