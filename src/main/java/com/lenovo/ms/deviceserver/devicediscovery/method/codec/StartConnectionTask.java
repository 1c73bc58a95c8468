/*
 * Runnable that calls start on the connection manager; XmppBridge.init queues it after creating
 * that manager.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class StartConnectionTask
  implements Runnable
{
  final XmppBridge bridge;

  StartConnectionTask(XmppBridge bridge)
  {
    this.bridge = bridge;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.start();
  }
}
