package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class UnpairDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;

  UnpairDeviceTask(XmppBridge paramXmppBridge, String paramString)
  {
    this.bridge = paramXmppBridge;
    this.deviceId = paramString;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.removeFriend(this.deviceId);
  }
}
