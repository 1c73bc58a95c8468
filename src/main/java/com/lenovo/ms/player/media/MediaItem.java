/*
 * Serializable value object carrying metadata for one media entry: location, file details, image,
 * video and audio properties, album and thumbnail data, and playback state. Plain getters and
 * setters store and return values without checks. Two items are equal when their absoluteURL
 * strings match, and hashCode returns a constant so equal items always hash alike.
 */
package com.lenovo.ms.player.media;

import java.io.Serializable;

public class MediaItem implements Serializable {

    /**
     * Fixed so that serialized items stay readable after the class changes; altering it makes
     * existing streams fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4159170665247326457L;
    private String absoluteURL;
    private String album;
    /**
     * Numeric fields start at 0 and strings at null until their setters run, and no setter
     * validates its input.
     */
    private int albumId;
    private int duration;
    private long fileSize;
    private String filename;
    private String id;
    private String importTime;
    private String location;
    private String mimetype;
    private String mFileType;
    private String modified;
    //  ImageInfo
    private String takenTime;
    private String camera;
    private String cameraType;
    private String dimension;
    private String orientation;
    //  video info
    private String videoCodec;
    private String videoBitrate;
    private String fps;
    private String audioCodec;
    private String audioBitrate;
    // audio info
    private String composer;
    private String genre;
    private String track;
    private String language;
    // MP3 info
    private String title;
    private String artist;
    // remote item album item
    private String albumName;
    /*
     * 云端专辑ID
     */
    private String remoteAlbumId;

    private String thumbnailUrl;
    private String mDeviceName;
    private long mPlayPosition;

    private String mCachedCompressedUri;

    private long mTaskId;
    private long mProgress;

    /**
     * Setter for absoluteURL
     *
     * @param url absolute URL of the item
     */
    public void setAbsoluteURL(String url) {
        // The URL decides equality, so changing it on an item already held in a collection changes
        // which items it equals from then on.
        this.absoluteURL = url;
    }

    /**
     * @return absolute URL of the item
     */
    public String getAbsoluteURL() {
        return this.absoluteURL;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.mFileType = fileType;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getAlbumId() {
        return this.albumId;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    /**
     * Setter for duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Getter for duration
     */
    public int getDuration() {
        return this.duration;
    }

    /**
     * Setter for id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter for id
     */
    public String getId() {
        return this.id;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return this.filename;
    }

    /**
     * @return fileSize
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * @return fileType
     */
    public String getFileType() {
        return mFileType;
    }


    /**
     * Writes mPlayPosition, not mProgress, despite the parameter's name.
     */
    public void setPlayPosition(long progress) {
        this.mPlayPosition = progress;
    }

    public long getPlayPosition() {
        return this.mPlayPosition;
    }

    public void setAlbumName(String name) {
        this.albumName = name;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public void setOrientation(String o) {
        this.orientation = o;
    }

    public String getOrientation() {
        return this.orientation;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCachedCompressedUri(String uri) {
        mCachedCompressedUri = uri;
    }

    public String getCachedCompressedUri() {
        return mCachedCompressedUri;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public void setDeviceName(String name) {
        this.mDeviceName = name;
    }

    public String getDeviceName() {
        return this.mDeviceName;
    }

    /**
     * URLs are compared with case-sensitive String.equals, so two URLs that differ only in case
     * belong to different items.
     */
    @Override
    public boolean equals(Object obj) {
        // Equality rests only on absoluteURL. When this item's URL is null, equals returns true
        // only for the item itself.
        boolean result = obj == this || this.absoluteURL != null && obj != null
                && obj instanceof MediaItem
                && this.absoluteURL.equals(((MediaItem) obj).getAbsoluteURL());
        return result;
    }

    @Override
    public int hashCode() {
        // Returning the same value for every item keeps hashCode consistent with equals, including
        // for null URLs. As a result, hash-based sets and maps put all items in one bucket and
        // find them by calling equals on each.
        int result = 1;
        return result;
    } 
}
