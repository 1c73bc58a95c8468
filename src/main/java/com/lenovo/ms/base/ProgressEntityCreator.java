/*
 * Rebuilds ProgressEntity objects from a Parcel for its CREATOR, and sizes arrays of them for
 * Parcelable arrays.
 */
package com.lenovo.ms.base;

import android.os.Parcel;
import android.os.Parcelable;

class ProgressEntityCreator
  implements Parcelable.Creator<ProgressEntity>
{
  public ProgressEntity createFromParcel(Parcel parcel)
  {
    return new ProgressEntity(parcel);
  }

  public ProgressEntity[] newArray(int size)
  {
    return new ProgressEntity[size];
  }
}
