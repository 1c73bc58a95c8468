/*
 * Runnable that captures one service message (device id, service, name, type, payload, port) and
 * forwards it to the connection manager's sendMessage on the bridge's worker thread. Its
 * constructor takes service before name, unlike SendServiceRequestTask, so callers must pass
 * arguments in this order.
 */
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

  SendServiceMessageTask(XmppBridge bridge, String deviceId, Service service, String name, String type, String payload, int port)
  {
    this.bridge = bridge;
    this.deviceId = deviceId;
    this.service = service;
    this.name = name;
    this.type = type;
    this.payload = payload;
    this.port = port;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.sendMessage(this.deviceId, this.service, this.name, this.type, this.payload, this.port);
  }
}
