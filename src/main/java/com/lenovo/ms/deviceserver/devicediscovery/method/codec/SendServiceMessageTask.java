package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import com.lenovo.ms.base.Service;

class SendServiceMessageTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;
  private final String name;
  private final String payload;
  private final int port;
  private final Service service;
  private final String type;

  SendServiceMessageTask(XmppBridge paramXmppBridge, String paramString1, Service paramService, String paramString2, String paramString3, String paramString4, int paramInt)
  {
    this.bridge = paramXmppBridge;
    this.deviceId = paramString1;
    this.service = paramService;
    this.name = paramString2;
    this.type = paramString3;
    this.payload = paramString4;
    this.port = paramInt;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.sendMessage(this.deviceId, this.service, this.name, this.type, this.payload, this.port);
  }
}
