/*
 * Runnable that passes the stored name and nickname to the connection manager's setFriendName;
 * XmppBridge.setFriendName queues it only while connected.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class PairDeviceWithInfoTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String name;
  private final String nickname;

  PairDeviceWithInfoTask(XmppBridge bridge, String name, String nickname)
  {
    this.bridge = bridge;
    this.name = name;
    this.nickname = nickname;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.setFriendName(this.name, this.nickname);
  }
}
