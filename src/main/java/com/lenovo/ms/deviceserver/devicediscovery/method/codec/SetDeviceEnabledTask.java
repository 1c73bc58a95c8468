package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class SetDeviceEnabledTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;
  private final boolean enabled;

  SetDeviceEnabledTask(XmppBridge paramXmppBridge, String paramString, boolean paramBoolean)
  {
    this.bridge = paramXmppBridge;
    this.deviceId = paramString;
    this.enabled = paramBoolean;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.respondSubscription(this.deviceId, this.enabled);
  }
}
