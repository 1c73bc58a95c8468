/*
 * Carries playback status from the service's getPlayResult to clients as a Parcelable: status,
 * message, state, title, artist, play URL, progress, finish flag, device id, a count and media
 * items. The Parcel constructor reads fields in the order writeToParcel writes them. A new result
 * has state "ready", empty strings and an empty list. The deviceId constructor also requires a
 * non-empty id, and equals is identity only, matching the inherited hashCode.
 */
package com.lenovo.ms.player.playcontrol;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>播放状态类</br>
 * <b>其它说明：</b></br>
 */
public final class MediaPlayResult implements Parcelable
{

    public static final Parcelable.Creator <MediaPlayResult> CREATOR =
            new MediaPlayResultCreator();

    // 状态
    private String status;

    // 信息
    private String message;

    // 播放状态
    private String state;

    // 记录设备ID
    private String deviceId;

    // 播放URL
    private String playUrl;

    // 错误信息
    private String errorDetail;

    // 定位标志
    private int progress;

    // 播放是否结束
    private boolean finished;

    // 数量
    private int count;

    private List <com.lenovo.ms.player.media.MediaItem> mediaItems;

    private String title;

    private String artist;

    /**
     * 默认构造函数
     */
    public MediaPlayResult()
    {
        // finished stays false and count 0 from Java defaults; count has no setter, so it is
        // non-zero only when read from a Parcel.
        status = "";
        message = "";
        state = "ready";
        deviceId = "";
        playUrl = "";
        errorDetail = "";
        progress = 0;
        mediaItems = new ArrayList <com.lenovo.ms.player.media.MediaItem>(0);
        title = "";
        artist = "";
    }

    public MediaPlayResult(String deviceId)
    {
        // this() runs first, so every other field has its default before the id is checked; a null
        // or empty id throws InvalidParameterException.
        this();

        // 判断DEVICE ID的合法性
        if (TextUtils.isEmpty(deviceId))
        {

            // 抛出异常
            throw new InvalidParameterException("Please set valid deviceId");
        }

        // 设置Device ID
        this.deviceId = deviceId;
    }

    /**
     * 从Parcel到Object的构造函数
     * 
     * @param parcel 数据载体
     */
    public MediaPlayResult(Parcel parcel)
    {
        // This order differs from the declaration order and must match writeToParcel field for
        // field; a change to one side shifts every later value on the other.
        status = parcel.readString();
        message = parcel.readString();
        state = parcel.readString();
        title = parcel.readString();
        artist = parcel.readString();
        // finished travels as an int: written as 1 or 0 and read back as true for any non-zero
        // value.
        finished = (parcel.readInt() != 0);
        playUrl = parcel.readString();
        errorDetail = parcel.readString();
        progress = parcel.readInt();
        deviceId = parcel.readString();
        count = parcel.readInt();
        mediaItems = new ArrayList <com.lenovo.ms.player.media.MediaItem>();
        parcel.readList(mediaItems, com.lenovo.ms.player.media.MediaItem.class.getClassLoader());
    }

    // 判断device id是否匹配
    public boolean matchesDeviceId(String sourceUrl)
    {

        // 如果匹配
        if (deviceId.equals(sourceUrl))
        {

            return true;
        }
        else
        {

            return false;
        }
    }

    public String getStatus()
    {
        return status;
    }

    public void setProgress(int newProgress)
    {
        this.progress = newProgress;
    }

    public void readFromParcel(Parcel parcel)
    {
    }

    public void setMediaItems(List <com.lenovo.ms.player.media.MediaItem> mediaItems)
    {
        this.mediaItems = mediaItems;
    }

    public void setFinished(boolean isFinished)
    {
        this.finished = isFinished;
    }

    public String getMessage()
    {
        return message;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getState()
    {
        return state;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getPlayUrl()
    {
        return this.playUrl;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public void setPlayUrl(String playUrl)
    {
        this.playUrl = playUrl;
    }

    public boolean getFinished()
    {
        return finished;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two results with identical fields are not equal unless they are the same object;
        // hashCode is not overridden, so the two stay consistent.
        return this == o;
    }

    public int getProgress()
    {
        return this.progress;
    }

    public void setErrorDetail(String error)
    {
        this.errorDetail = error;
    }

    public List <com.lenovo.ms.player.media.MediaItem> getMediaItems()
    {
        return mediaItems;
    }

    /**
     * 设置Title
     * 
     * @param title 音乐标题
     **/
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * 返回当前音乐标题
     * 
     * @return Title 
     **/
    public String getTitle()
    {
        return title;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getArtist()
    {
        return artist;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(state);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeInt(finished ? 1 : 0);
        dest.writeString(playUrl);
        dest.writeString(errorDetail);
        dest.writeInt(progress);
        dest.writeString(deviceId);
        dest.writeInt(count);
        // mediaItems goes last; readList in the Parcel constructor needs MediaItem's class loader
        // to rebuild it.
        dest.writeList(mediaItems);
    }

}
