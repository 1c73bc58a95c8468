package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

class UpdateDeviceTagsTask
  implements Runnable
{
  final XmppBridge bridge;
  private final String deviceId;
  private final String key;
  private final String[] tags;

  UpdateDeviceTagsTask(XmppBridge paramXmppBridge, String paramString1, String paramString2, String[] paramArrayOfString)
  {
    this.bridge = paramXmppBridge;
    this.deviceId = paramString1;
    this.key = paramString2;
    this.tags = paramArrayOfString;
  }

  @Override
  public void run()
  {
    this.bridge.connectionManager.createFriend(this.deviceId, this.key, this.tags);
  }
}
