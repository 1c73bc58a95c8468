/*
 * Turns system and app broadcasts into service start requests. Connectivity changes become offline
 * or online actions for PushService, and the switch actions are forwarded unchanged. Register,
 * unregister and package-removed broadcasts go to TicketIntentService with their extras renamed.
 * Power, package-added and log-control broadcasts are handled in place. Before any dispatch, the
 * inherited isSelfEqual, isPackageInstalled and isOldDevice checks decide whether to defer to the
 * separate device package or to turn off the old engine. Every service intent passes through
 * PushIntentAware.awareIntent before startService.
 */
package com.lenovo.lsf.push.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.provider.Settings;

import com.lenovo.lsf.push.log.PushEngineLogger;
import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.IPushService;
import com.lenovo.lsf.push.service.PushIntentAware;
import com.lenovo.lsf.push.service.PushService;
import com.lenovo.lsf.push.service.TicketIntentService;
import com.lenovo.lsf.push.stat.AbstractData;
import com.lenovo.lsf.push.stat.DynamicDataImpl;

public class PushReceiver extends PushReceiverAware {
    public static final String ACTION_REGISTER = "com.lenovo.lsf.intent.REGISTER";
    public static final String ACTION_SWITCH_ON = "com.lenovo.lsf.intent.SWITCH_ON_SERVICE";
    public static final String ACTION_SWITCH_OFF = "com.lenovo.lsf.intent.SWITCH_OFF_SERVICE";
    private static final String ACTION_UNREGISTER = "com.lenovo.lsf.intent.UNREGISTER";
	private static final String ACTION_LOG_CONTROL = "com.lenovo.lsf.intent.LOG_CONTROL";
    // old design action
	private static final String ACTION_REGISTER_OLD="com.lenovo.leos.push.intent.REGISTER";
	private static final String ACTION_UNREGISTER_OLD="com.lenovo.leos.push.intent.UNREGISTER";
    public static final int CLOSED = 0;
    public static final int OPENED = 1;
    public static final int DISAGREE=0;
    public static final int AGREED=1;

    private static final String ON_LINE="2";
    private static final String OFF_LINE="1";

    /**
     * Stays null until onServiceConnected assigns it, so bindPushService reads null as "not yet
     * connected".
     */
    IPushService pushService;

    ServiceConnection serviceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in the AIDL proxy so calls on pushService go across
            // to PushService.
            pushService=IPushService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Binding is asynchronous, so pushService is not set when this returns; it is only assigned
     * later in the connection callback.
     */
    void bindPushService(Context context) {
        Intent intent=new Intent(context,PushService.class);
        if (pushService==null) {
            context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
        }
    }

    void unBindPushService(Context context) {
        context.unbindService(serviceConn);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped before any logging or package checks run.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        PushLog.log(context, PushLog.LEVEL.INFO, "PushReceiver.onReceive", "receives an inent:"+action);
        PushLog.log(context, PushLog.LEVEL.INFO, "PushReceiver.onReceive", "receives PackageName:"+context.getPackageName()
                +"|isSelfEqual:"+isSelfEqual(context,"com.lenovo.lsf.device"));
        // The receiver returns without handling the broadcast when three things hold: it is not
        // running inside the device package, that package is installed, and isOldDevice is false.
        if(!isSelfEqual(context,"com.lenovo.lsf.device")&&isPackageInstalled(context,"com.lenovo.lsf.device")&&!isOldDevice(context)){
            PushLog.log(context, PushLog.LEVEL.INFO, "PushReceiver.onReceive", "lsf device is exist,ignore sdk self!");
            return;
        }else{
            // For an old device, the engine is switched off through the system setting and the
            // PUSHCONF_UPDATE broadcast, and then this broadcast is still dispatched below.
            if(isOldDevice(context)) {
                PushLog.log(context, PushLog.LEVEL.INFO, "PushReceiver.onReceive", "stop old pushengine !");
                Settings.System.putInt(context.getContentResolver(), "push_switch", 0);
                Intent i = new Intent("android.intent.action.PUSHCONF_UPDATE");
                i.putExtra("sid", "PushService");
                i.putExtra("switch_on", false);
                context.sendBroadcast(i);
            }
        }
        // With a null action nothing is dispatched, but the old-device shutdown above has already
        // run.
        if (action != null) {
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A missing extra defaults to false, so a connectivity broadcast without it is
                // treated as online.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                PushLog.log(context, PushLog.LEVEL.INFO, "PushReceiver.onReceive", noConnectivity ? "OFFLINE" : "ONLINE");
                if (noConnectivity) {
                    intent = PushService.newIntent(context, "com.lenovo.lsf.intent.OFFLINE_SERVICE");
                    context.startService(PushIntentAware.awareIntent(context, intent));
                } else if (!noConnectivity) {
                    intent = PushService.newIntent(context, "com.lenovo.lsf.intent.ONLINE_SERVICE");
                    context.startService(PushIntentAware.awareIntent(context, intent));
                }
            } else if (action.equals(ACTION_SWITCH_ON)) {
                intent = PushService.newIntent(context, "com.lenovo.lsf.intent.SWITCH_ON_SERVICE");
                context.startService(PushIntentAware.awareIntent(context, intent));
            } else if (action.equals(ACTION_SWITCH_OFF)) {
                intent = PushService.newIntent(context, "com.lenovo.lsf.intent.SWITCH_OFF_SERVICE");
                context.startService(PushIntentAware.awareIntent(context, intent));
            } else if (action.equals(ACTION_REGISTER)){
                // The extras are read before the intent variable is replaced, because the new
                // TicketIntentService intent does not carry them. Note the key renames:
                // package_name becomes pkg, and receiver_name becomes receiver.
                String sid = intent.getStringExtra("sid");
                String pkg = intent.getStringExtra("package_name");
                String receiver = intent.getStringExtra("receiver_name");

                intent = TicketIntentService.newIntent(context,
                        "com.lenovo.lsf.intent.REGISTER_SERVICE");
                intent.putExtra("sid", sid);
                intent.putExtra("pkg", pkg);
                intent.putExtra("receiver", receiver);
                context.startService(PushIntentAware.awareIntent(context, intent));
            }else if (action.equals(ACTION_REGISTER_OLD)){
		String sid = intent.getStringExtra("sid");
                String pkg = intent.getStringExtra("package_name");
                String receiver = intent.getStringExtra("receiver_name");

                intent = TicketIntentService.newIntent(context,
                        "com.lenovo.lsf.intent.REGISTER_SERVICE");
                intent.putExtra("sid", sid);
                intent.putExtra("pkg", pkg);
                intent.putExtra("receiver", receiver);
                context.startService(PushIntentAware.awareIntent(context, intent));
	    	} else if (action.equals(ACTION_UNREGISTER)||action.equals(ACTION_UNREGISTER_OLD)) {
                String sid = intent.getStringExtra("sid");
                intent = TicketIntentService.newIntent(context,
                        "com.lenovo.lsf.intent.UNREGISTER_SERVICE");
                intent.putExtra("sid", sid);
                context.startService(PushIntentAware.awareIntent(context, intent));

            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // For a data URI such as package:com.example.app, the scheme-specific part is the
                // bare package name com.example.app.
                String packageName = intent.getData().getSchemeSpecificPart();
                intent = TicketIntentService.newIntent(context,
                        "com.lenovo.lsf.intent.PACKAGE_REMOVED_SERVICE");
                intent.putExtra("pkg", packageName);
                context.startService(PushIntentAware.awareIntent(context, intent));
            } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                // Power state is only recorded in DynamicDataImpl; no service is started.
                DynamicDataImpl.getInstance(context).setPowerConnected(true);
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                DynamicDataImpl.getInstance(context).setPowerConnected(false);
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                String packageName =intent.getDataString();
                // Strips "package".length()+1 = 8 characters, so "package:com.example.app" becomes
                // "com.example.app".
                packageName=packageName.substring("package".length()+1);
                PushLog.log(context, PushLog.LEVEL.INFO, "PushReceiver.onReceive", "receives package intent.getDataString():"+ intent.getDataString()+" | packageName"+packageName);
                // Each add or replace is recorded as a successful install with status code "000".
                AbstractData.addAppInstall(context,packageName,"Success","000");
            }else if (action.equals(ACTION_LOG_CONTROL)) {
			    	// A missing extra means false, so a log-control broadcast without enablelog
			    	// turns logging off.
			    	boolean isEnable = intent.getBooleanExtra("enablelog", false);
			    	SharedPreferences settings = context.getSharedPreferences("pushlog",
	                    Context.MODE_PRIVATE);
	            	Editor editor = settings.edit();
	           	    editor.putBoolean("enablelog", isEnable);
	            	// commit writes synchronously, so the preference is stored before the
	            	// in-memory logger flags change.
	            	editor.commit();
	            	
	            	// Sets the static logger state in this process as well as the saved
	            	// preference.
	            	PushEngineLogger.logFlagSaved = true;
	            	PushEngineLogger.setEnableLog(isEnable);
            }
	}
    }

}
