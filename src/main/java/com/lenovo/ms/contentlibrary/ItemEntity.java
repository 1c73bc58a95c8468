/*
 * Plain holder for one media item in browse and search results: identity, absolute URL, MIME type,
 * size, times, location, file name and dir, and audio, video and camera properties. filesize and
 * duration are primitive longs, so unlike DetailEntity's they cannot be null and default to 0.
 */
package com.lenovo.ms.contentlibrary;

public class ItemEntity {
    public String id;
    public String title;
    public String absolute_url;
    public String mimetype;
    public long filesize;
    public String taken_time;
    public String modified;
    public String import_time;
    public String location;
    public String filename;
    public String dir;
    public String orientation;
    public String dimension;
    public long duration;
    public String artist;
    public String album;
    public String album_id;
    public String composer;
    public String genre;
    public String track;
    public String language;
    public String video_codec;
    public String video_bitrate;
    public String audio_codec;
    public String audio_bitrate;
    public String camera;
    public String camera_type;
    public String fps;
    
}
