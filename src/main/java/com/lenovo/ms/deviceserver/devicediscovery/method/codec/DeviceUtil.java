package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import android.content.Context;
import android.util.Log;

import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.json.ResultParser;

public class DeviceUtil
{
  // Returns the part before '@', with the escaped "\40" turned back into '@'
  public static String getUserName(String paramString)
  {
    int i = paramString.indexOf('@');
    return i < 0 ? null : paramString.substring(0, i).replace("\\40", "@");
  }

  // Escapes '@' in the user name as "\40" and appends "@" and the server
  public static String buildJid(String paramString1, String paramString2)
  {
    String str;
    if (paramString2 == null)
    {
      str = null;
    }
    else
    {
      str = paramString1.replace("@", "\\40") + "@" + paramString2;
    }
    return str;
  }

  public static void checkConnectType(Device paramDevice, Context paramContext)
  {
    Log.i("LeXmppBridge", "checkConnectType device = " + paramDevice.toString());
    if (paramDevice.status == Device.Status.STATUS_ONLINE)
    {
      onlineDetect(paramDevice, paramContext);
    }
    else
    {
      Log.i("LeXmppBridge", "checkConnectType di.connectType = CONNECTTYPE.CONNECT_INTERNET: " + paramDevice.name);
      paramDevice.connectType = Device.ConnectType.CONNECT_INTERNET;
    }
  }

  // Returns the part between '@' and '/' (or the end)
  public static String getServer(String paramString)
  {
    String str;
    int i = paramString.indexOf('@');
    if (i < 0)
    {
      str = null;
    }
    else
    {
      int j = paramString.indexOf("/");
      if (j < 0)
        j = paramString.length();
      str = paramString.substring(i + 1, j);
    }
    return str;
  }

  private static void onlineDetect(Device paramDevice, Context paramContext)
  {
    String str1 = paramDevice.getDeviceName();
    if ((paramDevice != null) && (str1 != null))
    {
      String localObject = str1.endsWith("/")
          ? str1 + "info?deviceid=" + paramDevice.deviceId
          : str1 + "/info?deviceid=" + paramDevice.deviceId;
      HttpFetcher localHttpFetcher = new HttpFetcher(false);
      Log.i("LeXmppBridge", "start ping..." + System.currentTimeMillis());
      FetchResult localFetchResult = localHttpFetcher.fetch(paramContext, localObject);
      Log.i("LeXmppBridge", "end ping..." + System.currentTimeMillis());
      if (localFetchResult.statusCode == 200)
      {
        if (ResultParser.isSuccess(localFetchResult.body))
        {
          Log.i("LeXmppBridge", "onlineDetect di.connectType = CONNECTTYPE.CONNECT_P2P: " + paramDevice.name);
          paramDevice.connectType = Device.ConnectType.CONNECT_P2P;
        }
        else
        {
          paramDevice.checkLenovoId();
        }
      }
      else
      {
        paramDevice.checkLenovoId();
      }
    }
    else
    {
      Log.i("LeXmppBridge", "onlineDetect authUrl = null");
    }
  }

  // Returns the part after the first '/', or null if there is none
  public static String getResource(String paramString)
  {
    int i = paramString.indexOf("/");
    String str;
    if (i <= 0)
      str = null;
    else
      str = paramString.substring(i + 1, paramString.length());
    return str;
  }

  // The user part of a JID as it stands there, with '@' still written as "\40"
  public static String encodeId(String paramString)
  {
    int i = paramString.indexOf('@');
    return i < 0 ? paramString : paramString.substring(0, i);
  }

  // Returns the part before the first '/'
  public static String getBareJid(String paramString)
  {
    int i = paramString.indexOf("/");
    return paramString.substring(0, i <= 0 ? paramString.length() : i);
  }
}
