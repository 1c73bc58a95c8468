/*
 * Gathers the broadcast actions, intent actions and identifiers shared by the push receivers, the
 * service and the helper; the receivers and the service match incoming intent actions against
 * these values.
 */
package com.lenovo.ms.push;

import android.os.Environment;

public final class Constants
{
	public static final String REGISTER = "com.lenovo.lsf.intent.REGISTER";
	public static final String UNREGISTER = "com.lenovo.lsf.intent.UNREGISTER";
	public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String PUSHRECEIVER = "com.lenovo.ms.push.PushProcessReceiver";
	/**
	 * DEVICE_SID and DEVICE_REALMID are not final, so they can be reassigned at runtime;
	 * DEVICE_SID is both the sid extra sent when registering and the action that incoming push
	 * messages arrive under.
	 */
	public static String DEVICE_SID = "YOUR_DEVICE_SID";
	public static String DEVICE_REALMID = "YOUR_DEVICE_REALM_ID";
	/**
	 * Computed once, at class load, from the external storage directory.
	 */
	public static final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ".magicruntime";
	public static final String ENABLE = "com.lenovo.leos.push.intent.ENABLE_REALTIMEPUSH";
	public static final String DISABLE = "com.lenovo.leos.push.intent.DISABLE_REALTIMEPUSH";
	public static final String ACTION_REGISTER = "com.lenovo.ms.push.START";
    public static final String ACTION_UNREGISTER = "com.lenovo.ms.push.STOP";
    public static final String ACTION_MESSAGE = "com.lenovo.ms.push.MESSAGE";
    public static final String ACTION_UPDATE_PT = "com.lenovo.ms.push.UPDATE_PT";
    public static final String ACTION_WAKEUP = "com.lenovo.ms.push.WAKEUP";
    public static final String ACTION_UPLOAD_PT = "com.lenovo.ms.push.UPLOAD_PT";
    public static final String WAKEUP = "wakeup";
    public static final String LENOVOUSER_STATUS = "android.intent.action.LENOVOUSER_STATUS";
    
    public static final String SID = "YOUR_SID";
    public static final String REALMID = "YOUR_REALM_ID";
}
