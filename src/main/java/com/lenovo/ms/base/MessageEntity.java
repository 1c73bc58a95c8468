/*
 * Holds six nullable strings that describe a message and carries them across processes as a
 * Parcelable. The Parcel constructor and writeToParcel use the same field order: appid,
 * serviceType, sid, subject, type, body. That order is the whole wire format, so both methods must
 * change together.
 */
package com.lenovo.ms.base;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageEntity
  implements Parcelable
{
  /**
   * Parcelable requires this static field; the IMessageListener stub uses it to rebuild incoming
   * messages.
   */
  public static final Parcelable.Creator<MessageEntity> CREATOR = new MessageEntityCreator();
  private String appid;
  private String body;
  private String serviceType;
  private String sid;
  private String subject;
  private String type;

  public MessageEntity()
  {
  }

  /**
   * Reads in the exact order writeToParcel writes; any mismatch shifts every later field into the
   * wrong slot.
   */
  public MessageEntity(Parcel parcel)
  {
    this.appid = parcel.readString();
    this.serviceType = parcel.readString();
    this.sid = parcel.readString();
    this.subject = parcel.readString();
    this.type = parcel.readString();
    this.body = parcel.readString();
  }

  public int describeContents()
  {
    return 0;
  }

  public String getAppid()
  {
    return this.appid;
  }

  public String getBody()
  {
    return this.body;
  }

  public String getServiceType()
  {
    return this.serviceType;
  }

  public String getSubject()
  {
    return this.subject;
  }

  public String getType()
  {
    return this.type;
  }

  public void setAppid(String appid)
  {
    this.appid = appid;
  }

  public void setBody(String body)
  {
    this.body = body;
  }

  public void setServiceType(String serviceType)
  {
    this.serviceType = serviceType;
  }

  public void setSubject(String subject)
  {
    this.subject = subject;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String toString()
  {
    // Null fields print as the text null.
    return "appid:" + this.appid + " serviceType:" + this.serviceType + " sid:" + this.sid + " subject:" + this.subject + " type:" + this.type + " body:" + this.body;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.appid);
    parcel.writeString(this.serviceType);
    parcel.writeString(this.sid);
    parcel.writeString(this.subject);
    parcel.writeString(this.type);
    parcel.writeString(this.body);
  }
}
