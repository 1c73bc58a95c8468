/*
 * Binder callbacks for SecurityProxy. On connect, it stores the remote SecurityService2 interface
 * in proxy.service before calling the proxy's listener, if any, so the listener sees a usable
 * service. On disconnect, it clears proxy.service.
 */
package com.lenovo.ms.magicruntime;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lenovo.ms.deviceserver.security.SecurityService2;

class SecurityConnection implements ServiceConnection {
   final SecurityProxy proxy;
   
   SecurityConnection(SecurityProxy proxy){
     this.proxy = proxy;
   }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    proxy.service = SecurityService2.Stub.asInterface(service);
    if(proxy.listener!=null){
      proxy.listener.onSecurityReady();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    proxy.service = null;
    
  }
  
}
