package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class PairDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;
  private final String info;

  PairDeviceTask(XmppBridge paramXmppBridge, String paramString1, String paramString2)
  {
    this.bridge = paramXmppBridge;
    this.deviceId = paramString1;
    this.info = paramString2;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.renameGroup(this.deviceId, this.info);
  }
}
