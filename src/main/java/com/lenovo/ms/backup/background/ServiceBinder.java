/*
 * Binder that keeps a reference to the BackUpCloudService it was made for and passes every
 * transaction straight to the default Binder handling, adding no codes of its own.
 */
package com.lenovo.ms.backup.background;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

class ServiceBinder extends Binder {
  final BackUpCloudService service;
  
  ServiceBinder(BackUpCloudService service) {
    this.service = service;
  }
  
  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    return super.onTransact(code, data, reply, flags);
  }
}
