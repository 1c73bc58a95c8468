package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import org.jivesoftware.smack.packet.LeQueryDevicePacket;

class HandleQueryDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final LeQueryDevicePacket packet;

  HandleQueryDeviceTask(XmppBridge paramXmppBridge, LeQueryDevicePacket paramLeQueryDevicePacket)
  {
    this.bridge = paramXmppBridge;
    this.packet = paramLeQueryDevicePacket;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.replyDeviceQuery(this.packet);
  }
}
