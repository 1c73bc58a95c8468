/*
 * Runnable that makes the connection manager load the roster for the stored name;
 * XmppBridge.loadRoster queues it.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class ForgetDeviceTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String name;

  ForgetDeviceTask(XmppBridge bridge, String name)
  {
    this.bridge = bridge;
    this.name = name;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.loadRoster(this.name);
  }
}
