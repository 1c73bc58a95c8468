/*
 * Fans each readiness event out to MagicRuntime's listener list after logging it. The list is
 * iterated live, so listeners registered after createApi still hear later events.
 */
package com.lenovo.ms.magicruntime.api;

import com.lenovo.ms.magicruntime.api.MagicRuntime.RuntimeListener;

/**
 * Forwards the readiness events to the listeners of the runtime.
 */
class ReadyDispatcher implements RuntimeListener 
{
	/**
	 * Shared runtime whose listeners field is read on every event rather than copied.
	 */
	final MagicRuntime runtime;
	
	ReadyDispatcher(MagicRuntime runtime)
	{
        this.runtime = runtime;
	}
	
	public void onDiscoveryReady()
	{
		MagicRuntime.log.i("onDeviceDiscoveryServiceReady");
    	for(RuntimeListener item: runtime.listeners)
    		item.onDiscoveryReady(); 
	}

	public void onSecurityReady() 
    {
		MagicRuntime.log.i("onSecurityServiceReady");
    	for(RuntimeListener item: runtime.listeners)
    		item.onSecurityReady(); 
    }

	public void onWebServerReady(){

		MagicRuntime.log.i("onWebServerServiceReady");
		for(RuntimeListener item: runtime.listeners)
			item.onWebServerReady();
	}

	public void onSyncReady(){
		MagicRuntime.log.i("onSyncServiceReady");
		for(RuntimeListener item: runtime.listeners)
			item.onSyncReady();
	}
}
