/*
 * Runnable that creates a friend entry with the given name, nickname and group names through the
 * connection manager's createFriend. XmppBridge.createFriend queues it only while connected.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class UpdateDeviceTagsTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String name;
  private final String nickname;
  private final String[] groups;

  UpdateDeviceTagsTask(XmppBridge bridge, String name, String nickname, String[] groups)
  {
    this.bridge = bridge;
    this.name = name;
    this.nickname = nickname;
    this.groups = groups;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.createFriend(this.name, this.nickname, this.groups);
  }
}
