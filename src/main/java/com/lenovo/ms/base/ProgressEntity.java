/*
 * Carries transfer progress as item counts and sizes for the total, the part in flight, the part
 * done and the part skipped, plus a status string, and crosses processes as a Parcelable. Callers
 * set its public fields directly. The Parcel constructor and writeToParcel share one order: eight
 * longs, then the status string.
 */
package com.lenovo.ms.base;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressEntity
  implements Parcelable
{
  public static final Parcelable.Creator<ProgressEntity> CREATOR = new ProgressEntityCreator();
  public long completed_items;
  public long completed_size;
  public int result;
  public long skipped_items;
  public long skipped_size;
  public String status;
  public long total_items;
  public long total_size;
  public long transferring_items;
  public long transferring_size;

  public ProgressEntity()
  {
  }

  /**
   * The order must match writeToParcel: total, transferring, completed, skipped, each as items
   * then size, and status last.
   */
  public ProgressEntity(Parcel parcel)
  {
    this.total_items = parcel.readLong();
    this.total_size = parcel.readLong();
    this.transferring_items = parcel.readLong();
    this.transferring_size = parcel.readLong();
    this.completed_items = parcel.readLong();
    this.completed_size = parcel.readLong();
    this.skipped_items = parcel.readLong();
    this.skipped_size = parcel.readLong();
    this.status = parcel.readString();
  }

  public int describeContents()
  {
    return 0;
  }

  public String toString()
  {
    // Labels and values are joined with no separator, so a total_items of 3 prints as
    // total_items3.
    return "total_items" + this.total_items + "total_size" + this.total_size + "transferring_items" + this.transferring_items + "transferring_size" + this.transferring_size + "completed_items" + this.completed_items + "completed_size" + this.completed_size + "skipped_items" + this.skipped_items + "skipped_size" + this.skipped_size + "status" + this.status;
  }

  /**
   * Any change here must be made in the Parcel constructor in the same position.
   */
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeLong(this.total_items);
    parcel.writeLong(this.total_size);
    parcel.writeLong(this.transferring_items);
    parcel.writeLong(this.transferring_size);
    parcel.writeLong(this.completed_items);
    parcel.writeLong(this.completed_size);
    parcel.writeLong(this.skipped_items);
    parcel.writeLong(this.skipped_size);
    parcel.writeString(this.status);
  }
}
