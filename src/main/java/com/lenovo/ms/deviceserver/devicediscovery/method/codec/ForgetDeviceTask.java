package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class ForgetDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;

  ForgetDeviceTask(XmppBridge paramXmppBridge, String paramString)
  {
    this.bridge = paramXmppBridge;
    this.deviceId = paramString;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.loadRoster(this.deviceId);
  }
}
