package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class StopDiscoveryTask
  implements Runnable
{
  final XmppBridge bridge;

  StopDiscoveryTask(XmppBridge paramXmppBridge)
  {
    this.bridge = paramXmppBridge;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.stop();
  }
}
