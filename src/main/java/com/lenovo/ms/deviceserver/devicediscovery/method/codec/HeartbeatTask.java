/*
 * Timer task that calls start on the connection manager directly on the Timer thread, not on the
 * bridge's worker, whenever the bridge is not connected and a manager exists.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import java.util.TimerTask;

// Periodically restarts the connection when it is not running
class HeartbeatTask extends TimerTask
{
  final XmppBridge bridge;

  HeartbeatTask(XmppBridge bridge)
  {
    this.bridge = bridge;
  }

  @Override
  public void run()
  {
    if ((!this.bridge.isReady()) && (this.bridge.connectionManager != null))
    {
      // Throwable is caught because an exception escaping a TimerTask ends the Timer's thread,
      // which would stop every later heartbeat.
      try
      {
        this.bridge.connectionManager.start();
      }
      catch (Throwable e)
      {
        XmppBridge.LOG.e(e.toString(), e);
      }
    }
  }
}
