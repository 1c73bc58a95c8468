package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class PairDeviceWithInfoTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;
  private final String info;

  PairDeviceWithInfoTask(XmppBridge paramXmppBridge, String paramString1, String paramString2)
  {
    this.bridge = paramXmppBridge;
    this.deviceId = paramString1;
    this.info = paramString2;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.setFriendName(this.deviceId, this.info);
  }
}
