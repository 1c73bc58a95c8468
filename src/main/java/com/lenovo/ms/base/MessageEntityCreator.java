/*
 * Rebuilds MessageEntity objects from a Parcel for its CREATOR, and sizes arrays of them for
 * Parcelable arrays.
 */
package com.lenovo.ms.base;

import android.os.Parcel;
import android.os.Parcelable;

class MessageEntityCreator
  implements Parcelable.Creator<MessageEntity>
{
  public MessageEntity createFromParcel(Parcel parcel)
  {
    return new MessageEntity(parcel);
  }

  public MessageEntity[] newArray(int size)
  {
    return new MessageEntity[size];
  }
}
