/*
 * Serializable bag of metadata for one media file, filled and read through plain accessors. Two
 * instances are equal when their absolute URLs match, so lists and sets treat records for the same
 * file as one.
 */
package com.lenovo.ms.sync.utility;

import java.io.Serializable;

public class MediaInfo implements Serializable {
	
	private int duration;
	private String dimension;
	private String thumbnailUrl;
	private long fileSize;
	private int albumId;
	private String albumName;
	private String artist;
	private String album;
	private String genre;
	private String location;
	private String modified;
	/**
	 * Written by setAbsolutePath and used as the identity key in equals.
	 */
	private String absoluteURL;
	private String id;
	private String takenTime;
    private String importTime;
	private String fps;
	private String mimetype;
	private String audioBitrate;
	private String videoBitrate;
	private String audioCodec;
	private String videoCodec;
	
	private String remoteAlbumId;
    private String camera;
    private String cameraType;
    private String composer;
    private String track;
    private String orientation;
    private String language;

    private String title; // media title
    private String filename; // original file name
    
    private String mFileType;
    private String mDeviceName;
    private long mTaskId;
    private long mProgress;
    private long mPlayPosition;

	public String getAbsoluteURL() {
		return this.absoluteURL;
	}

	/**
	 * Stores the path in absoluteURL, the same value getAbsoluteURL returns.
	 */
	public void setAbsolutePath(String absolutePath) {
		this.absoluteURL = absolutePath;
	}

	/**
	 * The display name is kept in title, separate from filename.
	 */
	public void setDisplayName(String displayName) {
		this.title = displayName;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return this.filename;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public long getFileSize() {
		return this.fileSize;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getModified() {
		return this.modified;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	/**
	 * True for the same object, or when this URL is non-null and equals the other MediaInfo's URL.
	 * A null URL here makes any other object unequal. SyncItem is a MediaInfo, so SyncItems also
	 * compare by URL.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (this.absoluteURL != null && obj != null
				&& obj instanceof MediaInfo) {
			return this.absoluteURL.equals(((MediaInfo) obj).getAbsoluteURL());
		}
		return false;
	}

	public int getDuration() {
		return this.duration;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getDimension() {
		return this.dimension;
	}

	public void setTakenTime(String takenTime) {
		this.takenTime = takenTime;
	}

	public String getArtist() {
		return this.artist;
	}

	/**
	 * The constant keeps equal URLs on the same hash even if the URL changes after insertion. As a
	 * result every instance falls in one bucket, so hashed collections find entries by scanning
	 * with equals.
	 */
	@Override
	public int hashCode() {
		return 1;
	}

	public String getGenre() {
		return genre;
	}

	public String getAlbum() {
		return album;
	}
	
	public String getTakenTime() {
		return takenTime;
	}
	
	public String getLocation() {
		return location;
	}
	
	public String getImportTime() {
		return importTime;
	}

	public String getAudioBitrate() {
		return audioBitrate;
	}

	public String getVideoBitrate() {
		return videoBitrate;
	}

	public String getAudioCodec() {
		return audioCodec;
	}

	public String getVideoCodec() {
		return videoCodec;
	}

    public String getFps() {
		return fps;
	}
    
    public String getCamera() {
        return camera;
    }
    
    public String getCameraType() {
        return cameraType;
    }
    
    public String getComposer() {
        return composer;
    }
    
    public String getTrack() {
        return track;
    }
    
    public String getOrientation() {
        return orientation;
    }
    
    public String getLanguage() {
        return language;
    }
}
