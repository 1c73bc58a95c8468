/*
 * Runnable that calls restart on the connection manager; XmppBridge.startDiscovery queues it once
 * a manager exists.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class StartDiscoveryTask
  implements Runnable
{
  final XmppBridge bridge;

  StartDiscoveryTask(XmppBridge bridge)
  {
    this.bridge = bridge;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.restart();
  }
}
