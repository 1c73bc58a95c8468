/*
 * Runnable that passes a device id and an enabled flag to the connection manager's
 * respondSubscription; XmppBridge.setDeviceEnabled queues it while connected.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class SetDeviceEnabledTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;
  private final boolean enabled;

  SetDeviceEnabledTask(XmppBridge bridge, String deviceId, boolean enabled)
  {
    this.bridge = bridge;
    this.deviceId = deviceId;
    this.enabled = enabled;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.respondSubscription(this.deviceId, this.enabled);
  }
}
