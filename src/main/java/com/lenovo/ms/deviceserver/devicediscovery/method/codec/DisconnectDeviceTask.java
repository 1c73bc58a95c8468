package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import com.lenovo.ms.base.Service;

class DisconnectDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;
  private final String name;
  private final String payload;
  private final int port;
  private final Service service;
  private final String type;

  DisconnectDeviceTask(XmppBridge paramXmppBridge, String paramString1, String paramString2, Service paramService, String paramString3, String paramString4, int paramInt)
  {
    this.bridge = paramXmppBridge;
    this.deviceId = paramString1;
    this.name = paramString2;
    this.service = paramService;
    this.type = paramString3;
    this.payload = paramString4;
    this.port = paramInt;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.sendDeviceMessage(this.deviceId, this.name, this.service, this.type, this.payload, this.port);
  }
}
