/*
 * Runnable that answers one incoming device-query IQ by passing it to the connection manager's
 * replyDeviceQuery. XmppBridge queues it for GET queries received while ready.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import org.jivesoftware.smack.packet.LeQueryDevicePacket;

class HandleQueryDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final LeQueryDevicePacket packet;

  HandleQueryDeviceTask(XmppBridge bridge, LeQueryDevicePacket packet)
  {
    this.bridge = bridge;
    this.packet = packet;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.replyDeviceQuery(this.packet);
  }
}
