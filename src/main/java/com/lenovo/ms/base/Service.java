/*
 * Describes an entry identified by app id, type and URL, with a prefix, an optional warname and a
 * remove flag, and carries it across processes as a Parcelable. The Parcel constructor and
 * writeToParcel use one order: type, url, appId and prefix as strings, then warname, then remove
 * as an int. Only url and prefix can be changed after construction, and clone produces an
 * independent object with the same values.
 */
package com.lenovo.ms.base;

import android.os.Parcel;
import android.os.Parcelable;

public class Service
  implements Parcelable
{
  public static final Parcelable.Creator<Service> CREATOR = new ServiceCreator();
  private String appId;
  private String prefix;
  private boolean remove;
  private String type;
  private String url;
  private String warname;

  public Service(Parcel parcel)
  {
    this.type = parcel.readString();
    this.url = parcel.readString();
    this.appId = parcel.readString();
    this.prefix = parcel.readString();
    this.warname = parcel.readString();
    // Only 1 counts as true, which matches the 1 or 0 that writeToParcel writes.
    this.remove = parcel.readInt() == 1;
  }

  public Service(String appId, String type, String url)
  {
    this.type = type;
    this.url = url;
    this.appId = appId;
    // Both public constructors start with an empty prefix; setPrefix changes it afterwards.
    this.prefix = "";
    this.warname = null;
    this.remove = false;
  }

  public Service(String appId, String type, String url, String warname, boolean remove)
  {
    this.type = type;
    this.url = url;
    this.appId = appId;
    this.prefix = "";
    this.warname = warname;
    this.remove = remove;
  }

  /**
   * Builds a new object through the five-argument constructor, which resets prefix to empty, so
   * the prefix is copied separately afterwards.
   */
  public Service clone()
  {
    Service service = new Service(this.appId, this.type, this.url, this.warname, this.remove);
    service.setPrefix(this.prefix);
    return service;
  }

  public int describeContents()
  {
    return 0;
  }

  public String getAppId()
  {
    return this.appId;
  }

  public String getPrefix()
  {
    return this.prefix;
  }

  public String getType()
  {
    return this.type;
  }

  public String getUrl()
  {
    return this.url;
  }

  public void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String toString()
  {
    return " appId = " + this.appId + " type = " + this.type + " url= " + this.url + " prefix" + " = " + this.prefix + " warname = " + this.warname;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.type);
    parcel.writeString(this.url);
    parcel.writeString(this.appId);
    parcel.writeString(this.prefix);
    // a missing warname is written as an empty string
    if (this.warname == null)
      parcel.writeString("");
    else
      parcel.writeString(this.warname);
    // The remove flag goes last as 1 or 0. Together with the empty-string rule above, a null
    // warname is read back as an empty string, not as null.
    parcel.writeInt(this.remove ? 1 : 0);
  }
}
