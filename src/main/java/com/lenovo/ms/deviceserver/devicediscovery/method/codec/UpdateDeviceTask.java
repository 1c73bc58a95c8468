package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class UpdateDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;
  private final String value;

  UpdateDeviceTask(XmppBridge paramXmppBridge, String paramString1, String paramString2)
  {
    this.bridge = paramXmppBridge;
    this.deviceId = paramString1;
    this.value = paramString2;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.removeFriendFromGroup(this.deviceId, this.value);
  }
}
