package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class DeleteDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;

  DeleteDeviceTask(XmppBridge paramXmppBridge, String paramString)
  {
    this.bridge = paramXmppBridge;
    this.deviceId = paramString;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.createGroup(this.deviceId);
  }
}
