package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class StartDiscoveryTask
  implements Runnable
{
  final XmppBridge bridge;

  StartDiscoveryTask(XmppBridge paramXmppBridge)
  {
    this.bridge = paramXmppBridge;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.restart();
  }
}
