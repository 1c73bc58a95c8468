/*
 * Extends the base DAO with device-state lookups: network type and availability, a local IP
 * address, a push on/off flag kept in system settings, and two blocking lookups, one for a server
 * address and one for a service ticket. getServerAddr and getSt each create a single-thread
 * executor, submit one task, wait for its result and shut the executor down in finally. The static
 * needToUpdateST flag is shared by every instance and is passed to the ticket lookup until a
 * non-empty ticket has been obtained.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lenovo.lsf.lds.PsServerInfo;
import com.lenovo.lsf.push.dao.IPushDAO;
import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.pid.TicketManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PushDAONetAware extends PushDAOImpl
  implements IPushDAO
{
  /**
   * Starts as true and is cleared only in getSt after a non-empty ticket, so later lookups in this
   * process pass false; being static, it is shared by all instances.
   */
  public static boolean needToUpdateST = true;
  /**
   * Used for service lookups, settings and logging; getNetworkType and setSwitch use their own
   * context argument instead.
   */
  Context context;

  public PushDAONetAware(Context context)
  {
    super(context);
    this.context = context;
  }

  // Returns the first non-loopback address of any interface, or "" if none.
  public static String getIpAddress()
  {
    try
    {
      Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
      while (networkInterfaces.hasMoreElements())
      {
        Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
        while (inetAddresses.hasMoreElements())
        {
          InetAddress address = inetAddresses.nextElement();
          if (!address.isLoopbackAddress())
            return address.getHostAddress().toString();
        }
      }
    }
    catch (SocketException e)
    {
    }
    return "";
  }

  public String getNetType()
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
    NetworkInfo.State mobileState;
    try
    {
      // getNetworkInfo can return null for a network type the device lacks, and the resulting
      // exception is caught and treated as UNKNOWN, so a missing radio reads as not connected.
      mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
    }
    catch (Exception e)
    {
      mobileState = NetworkInfo.State.UNKNOWN;
    }
    NetworkInfo.State wifiState;
    try
    {
      wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    }
    catch (Exception e)
    {
      wifiState = NetworkInfo.State.UNKNOWN;
    }
    // Wi-Fi is checked first, so when both are connected the result is "wifi", and when neither is
    // connected it is the empty string.
    if (wifiState == NetworkInfo.State.CONNECTED)
      return "wifi";
    if (mobileState == NetworkInfo.State.CONNECTED)
      return "mobile";
    return "";
  }

  /**
   * Checks in the same order as getNetType but returns the platform constants TYPE_WIFI (1) or
   * TYPE_MOBILE (0), or -1 when neither is connected; null infos are checked directly here instead
   * of being caught.
   */
  public int getNetworkType(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)
      return ConnectivityManager.TYPE_WIFI;
    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
      return ConnectivityManager.TYPE_MOBILE;
    return -1;
  }

  public String getServerAddr(String ldsID)
  {
    // A fresh executor is made on each call, and future.get has no timeout, so the caller blocks
    // until queryServerUrl returns. LDSCallable catches its own errors and yields "", so null
    // comes back only when the wait is interrupted or fails.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Future future = executor.submit(new LDSCallable(ldsID));
    try
    {
      return (String)future.get();
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    catch (ExecutionException e)
    {
      e.printStackTrace();
    }
    finally
    {
      executor.shutdown();
    }
    return null;
  }

  public String getSt()
  {
    String st;
    Callable<String> ticketTask = new Callable<String>()
    {
      public String call()
        throws Exception
      {
        return new TicketManager(PushDAONetAware.this.context, "pushservice.lps.example").getSt(PushDAONetAware.needToUpdateST);
      }
    };
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Future<String> future = executor.submit(ticketTask);
    try
    {
      // Blocks with no timeout. A null or empty ticket leaves needToUpdateST true, so the next
      // call asks again with the same flag, and any exception makes this method return null.
      st = future.get();
      if ((st != null) && (!"".equals(st)))
        needToUpdateST = false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      st = null;
    }
    finally
    {
      executor.shutdown();
    }
    return st;
  }

  public boolean isNetAvailable()
  {
    NetworkInfo activeNetworkInfo = ((ConnectivityManager)this.context.getSystemService("connectivity")).getActiveNetworkInfo();
    // Any non-null active network counts as available, whatever its connection state.
    boolean netAvailable = activeNetworkInfo != null;
    PushLog.log(this.context, PushLog.LEVEL.INFO, "PushDAONetAware.isNetAvailable", "netAvailable: " + netAvailable);
    return netAvailable;
  }

  public boolean isSwitchOn()
  {
    boolean switchOn = false;
    try
    {
      // A missing setting defaults to 1, so the switch reads as on until something writes 0; if
      // the read throws, switchOn stays false.
      switchOn = Settings.System.getInt(this.context.getContentResolver(), "lsf_device_push_switch", 1) == 1;
    }
    catch (Exception e)
    {
    }
    PushLog.log(this.context, PushLog.LEVEL.INFO, "PushDAONetAware.isSwitchOn", "switchOn: " + switchOn);
    return switchOn;
  }

  public void setSwitch(Context context, boolean switchOn)
  {
    try
    {
      // Stores 1 or 0 under the key that isSwitchOn reads; a failed write is ignored, and the log
      // line below still reports the requested value.
      Settings.System.putInt(context.getContentResolver(), "lsf_device_push_switch", switchOn ? 1 : 0);
    }
    catch (Exception e)
    {
    }
    PushLog.log(context, PushLog.LEVEL.INFO, "PushDAONetAware.setSwitch", "setSwitch to: " + switchOn);
  }

  public class LDSCallable
    implements Callable
  {
    String ldsID;

    LDSCallable(String ldsID)
    {
      this.ldsID = ldsID;
    }

    public String call()
    {
      // Starts as "", which is what getServerAddr receives if the query throws.
      String serverUrl = "";
      try
      {
        serverUrl = PsServerInfo.queryServerUrl(PushDAONetAware.this.context, this.ldsID);
      }
      catch (Exception e)
      {
      }
      return serverUrl;
    }
  }
}
