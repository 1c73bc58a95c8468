/*
 * Represents one playlist entry, built by parseItem from JSON and carried through a Parcel or Java
 * serialization. Numbers default to -1 and strings to "". insert relies on these defaults to leave
 * position and empty strings out of the JSON mirror. writeToParcel and the Parcel constructor must
 * keep the same field order and types.
 */
package com.lenovo.ms.renderserver.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PlayListItemValue implements Parcelable, Serializable {

	/**
	 * Changing this, or the types of the fields, stops earlier serialized objects from being read.
	 */
	private static final long serialVersionUID = 628439267598401263L;
	public static final Parcelable.Creator<PlayListItemValue> CREATOR =
			new PlayListItemValueCreator();
	/**
	 * Has no accessor; it is set only in the constructors but is still written to and read from
	 * parcels.
	 */
	private int index;
	private String absoluteUrl;
	private String title;
	private long duration;	
	private long size;
	private int mediaStartPlayPosition;
	private String artist;
	private String album_name;
	private String thumbnail_url;
	private String device_name;
	
	public PlayListItemValue() {
		this.index = -1;
		this.absoluteUrl = "";
		this.title = "";
		this.duration = -1;
		this.size = -1;
		this.mediaStartPlayPosition = -1;
		this.artist = "";
		this.album_name = "";
		this.thumbnail_url = "";
		this.device_name = "";
	}

	public String getAbsoluteUrl(){
		return absoluteUrl;
	}

	public void setMediaStartPlayPosition(int mediaStartPlayPosition) {
		this.mediaStartPlayPosition = mediaStartPlayPosition;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setAbsoluteUrl(String absoluteUrl) {
		this.absoluteUrl = absoluteUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDuration() {
		return duration;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public long getSize() {
		return size;
	}

	public void setAlbumName(String album_name) {
		this.album_name = album_name;
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public int getMediaStartPlayPosition() {
		return mediaStartPlayPosition;
	}

	public void setThumbnailUrl(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}
	
	public String getArtist() {
		return artist;
	}

	public void setDeviceName(String device_name) {
		this.device_name = device_name;
	}

	public String getAlbumName() {
		return album_name;
	}

	public String getThumbnailUrl() {
		return thumbnail_url;
	}

	public String getDeviceName() {
		return device_name;
	}
	
	/**
	 * The field order here must match the Parcel constructor exactly, or fields will read shifted
	 * values.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeString(absoluteUrl);
		dest.writeString(title);
		dest.writeLong(duration);
		dest.writeLong(size);
		dest.writeInt(mediaStartPlayPosition);
		dest.writeString(artist);
		dest.writeString(album_name);
		dest.writeString(thumbnail_url);
		dest.writeString(device_name);
	}
	
	/**
	 * Package-private and used by PlayListItemValueCreator; it reads the fields in the order
	 * writeToParcel writes them.
	 */
	PlayListItemValue(Parcel source) {
		index = source.readInt();
		absoluteUrl = source.readString();
		title = source.readString();
		duration = source.readLong();
		size = source.readLong();
		mediaStartPlayPosition = source.readInt();
		artist = source.readString();
		album_name = source.readString();
		thumbnail_url = source.readString();
		device_name = source.readString();		
	}
}
