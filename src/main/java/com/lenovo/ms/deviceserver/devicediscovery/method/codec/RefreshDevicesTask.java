package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class RefreshDevicesTask
  implements Runnable
{
  final XmppBridge bridge;

  RefreshDevicesTask(XmppBridge paramXmppBridge)
  {
    this.bridge = paramXmppBridge;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.sendOnlinePresence();
  }
}
