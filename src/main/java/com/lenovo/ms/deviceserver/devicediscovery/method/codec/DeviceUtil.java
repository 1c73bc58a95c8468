/*
 * Splits and builds JIDs of the form user@server/resource, where an '@' inside the user part is
 * written as the escape \40, and decides how a Device is reached. checkConnectType marks devices
 * that are not online as CONNECT_INTERNET. For online devices it fetches an info URL built from
 * the device's own URL, and marks the device CONNECT_P2P only when the reply is 200 with a body
 * that ResultParser accepts; otherwise it falls back to the device's checkLenovoId.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import android.content.Context;
import android.util.Log;

import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.json.ResultParser;

public class DeviceUtil
{
  // Returns the part before '@', with the escaped "\40" turned back into '@'
  public static String getUserName(String jid)
  {
    int at = jid.indexOf('@');
    // Example: "a\40b@host/r" gives "a@b", and a string without '@' gives null.
    return at < 0 ? null : jid.substring(0, at).replace("\\40", "@");
  }

  // Escapes '@' in the user name as "\40" and appends "@" and the server
  public static String buildJid(String user, String server)
  {
    String jid;
    if (server == null)
    {
      jid = null;
    }
    else
    {
      // Example: user "a@b" and server "host" give "a\40b@host"; a null server yields null rather
      // than a half-built JID.
      jid = user.replace("@", "\\40") + "@" + server;
    }
    return jid;
  }

  public static void checkConnectType(Device device, Context context)
  {
    Log.i("LeXmppBridge", "checkConnectType device = " + device.toString());
    // Devices that are not online skip the network probe entirely.
    if (device.status == Device.Status.STATUS_ONLINE)
    {
      onlineDetect(device, context);
    }
    else
    {
      Log.i("LeXmppBridge", "checkConnectType di.connectType = CONNECTTYPE.CONNECT_INTERNET: " + device.name);
      device.connectType = Device.ConnectType.CONNECT_INTERNET;
    }
  }

  // Returns the part between '@' and '/' (or the end)
  public static String getServer(String jid)
  {
    String server;
    int at = jid.indexOf('@');
    if (at < 0)
    {
      server = null;
    }
    else
    {
      // Example: "u@host/res" gives "host"; with no '/' the server runs to the end of the string.
      int slash = jid.indexOf("/");
      if (slash < 0)
        slash = jid.length();
      server = jid.substring(at + 1, slash);
    }
    return server;
  }

  private static void onlineDetect(Device device, Context context)
  {
    String authUrl = device.getDeviceUrl();
    if ((device != null) && (authUrl != null))
    {
      // A slash is added only when the base URL lacks one, so "base/" and "base" both become
      // "base/info?deviceid=<id>".
      String infoUrl = authUrl.endsWith("/")
          ? authUrl + "info?deviceid=" + device.deviceId
          : authUrl + "/info?deviceid=" + device.deviceId;
      HttpFetcher fetcher = new HttpFetcher(false);
      Log.i("LeXmppBridge", "start ping..." + System.currentTimeMillis());
      // The fetch is called inline, so checkConnectType returns only after it does; the two log
      // lines bracket its duration in milliseconds.
      FetchResult result = fetcher.fetch(context, infoUrl);
      Log.i("LeXmppBridge", "end ping..." + System.currentTimeMillis());
      if (result.statusCode == 200)
      {
        if (ResultParser.isSuccess(result.body))
        {
          Log.i("LeXmppBridge", "onlineDetect di.connectType = CONNECTTYPE.CONNECT_P2P: " + device.name);
          device.connectType = Device.ConnectType.CONNECT_P2P;
        }
        else
        {
          device.checkLenovoId();
        }
      }
      else
      {
        // A non-200 status and a 200 whose body ResultParser rejects both fall back to
        // checkLenovoId instead of choosing P2P.
        device.checkLenovoId();
      }
    }
    else
    {
      Log.i("LeXmppBridge", "onlineDetect authUrl = null");
    }
  }

  // Returns the part after the first '/', or null if there is none
  public static String getResource(String jid)
  {
    int slash = jid.indexOf("/");
    String resource;
    // A '/' at index 0 counts as no resource, the same test getBareJid uses, so "/x" gives null
    // here.
    if (slash <= 0)
      resource = null;
    else
      resource = jid.substring(slash + 1, jid.length());
    return resource;
  }

  // The user part of a JID as it stands there, with '@' still written as "\40"
  public static String encodeId(String jid)
  {
    int at = jid.indexOf('@');
    // Example: "a\40b@host" gives "a\40b", where getUserName gives "a@b"; a string without '@' is
    // returned whole.
    return at < 0 ? jid : jid.substring(0, at);
  }

  // Returns the part before the first '/'
  public static String getBareJid(String jid)
  {
    int slash = jid.indexOf("/");
    // Example: "u@host/res" gives "u@host"; with no '/', or one only at index 0, the whole string
    // is returned.
    return jid.substring(0, slash <= 0 ? jid.length() : slash);
  }
}
