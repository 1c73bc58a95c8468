package com.lenovo.ms.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Backs Service.CREATOR and rebuilds each service through its parcel constructor.
 */
class ServiceCreator
  implements Parcelable.Creator<Service>
{
  public Service createFromParcel(Parcel parcel)
  {
    return new Service(parcel);
  }

  public Service[] newArray(int size)
  {
    return new Service[size];
  }
}
