/*
 * Runnable that calls stop on the connection manager; XmppBridge.stop queues it only while
 * connected.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class StopDiscoveryTask
  implements Runnable
{
  final XmppBridge bridge;

  StopDiscoveryTask(XmppBridge bridge)
  {
    this.bridge = bridge;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.stop();
  }
}
