/*
 * Process-wide singleton that creates MagicApi instances and keeps the list of readiness
 * listeners. Each createApi call first resets the app's stored permission flag. It then builds a
 * MagicApiImpl wired to a new ReadyDispatcher, which forwards readiness events to this runtime's
 * listeners. Listeners can be added or removed at any time, because dispatchers read the shared
 * list when an event arrives.
 */
package com.lenovo.ms.magicruntime.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.ms.log.Logger;
import com.lenovo.ms.deviceserver.security.permission.PermissionFacade;
import com.lenovo.ms.magicruntime.api.impl.MagicApiImpl;

import java.util.Vector;

/**
 * Magic Runtime 
 * 
 * Entry point to use Magic Runtime. A MagicRuntime is a factory 
 * for {@link MagicApi}.
 */
public class MagicRuntime {
	public static interface RuntimeListener {
		public void onDiscoveryReady();
		public void onSyncReady();
		public void onSecurityReady();
		public void onWebServerReady();
	}
	
	static final Logger log = Logger.getLogger("MagicRuntime");

    /**
     * Package-private so ReadyDispatcher can iterate it; Vector's add and remove are synchronized.
     */
    Vector<RuntimeListener> listeners;
	
	private static MagicRuntime instance;
	
    private MagicRuntime() {
    	listeners = new Vector<RuntimeListener>();
    }
    
    /**
     * Lazily creates the single instance; synchronized so two first callers cannot create two
     * runtimes.
     */
    public static synchronized MagicRuntime getInstance() {
        if (null == instance)
            instance = new MagicRuntime();
        return instance;
    }
    
    /**
     * The flag defaults to true, so on the first call for an identifier the app token is cleaned
     * and false is stored. Later calls read false and do nothing until something stores true
     * again.
     */
    private static void resetPermissionFlag(Context context, String sdkIdentifier) {
        SharedPreferences sp = context.getSharedPreferences("magicsdk", 0);
        if(sp != null) {
            boolean permissionGranted = sp.getBoolean(sdkIdentifier, true);
            if(permissionGranted) {
                PermissionFacade.cleanAppToken(context, sdkIdentifier);
                SharedPreferences.Editor editor = sp.edit();
                if(editor != null) {
                    editor.putBoolean(sdkIdentifier, false);
                    editor.commit();
                }
            }
        }
    }
    
    /**
     * Create/instantiate the Runtime facade.
     * 
     * @param context Android context
     * @param applicationId The application identifier
     */
    public MagicApi createApi(Context context, String applicationId, String version, String channel) {
        resetPermissionFlag(context, applicationId);
        // Each API gets its own dispatcher, but all of them forward to the same listener list.
        MagicApiImpl instance = new MagicApiImpl(context,
                applicationId, version, channel,
                new ReadyDispatcher(this)
                );
        
        return instance;
    }
    
    public static enum OnlineState {
    	OFFLINE,
    	ONLINE,
    }
    
    public void addListener(RuntimeListener listener) {
    	listeners.addElement(listener);
    }
    
    public void removeListener(RuntimeListener listener) {
    	listeners.removeElement(listener);
    }
}
