/*
 * Runnable that captures one service request and forwards it to the connection manager's
 * sendServiceMessage on the bridge's worker thread. XmppBridge.sendServiceRequest queues it
 * without a readiness check, so run itself checks for a missing connection manager.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import com.lenovo.ms.base.Service;

class SendServiceRequestTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;
  private final String name;
  private final String payload;
  private final int port;
  private final Service service;
  private final String type;

  SendServiceRequestTask(XmppBridge bridge, String deviceId, String name, Service service, String type, String payload, int port)
  {
    this.bridge = bridge;
    this.deviceId = deviceId;
    this.name = name;
    this.service = service;
    this.type = type;
    this.payload = payload;
    this.port = port;
  }

  @Override
  public void run()
  {
    // If init has not created the connection manager yet, the request is dropped without notice.
    if (this.bridge.connectionManager != null)
      this.bridge.connectionManager.sendServiceMessage(this.deviceId, this.name, this.service, this.type, this.payload, this.port);
  }
}
