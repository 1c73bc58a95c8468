/*
 * Plain holder for the detailed metadata of one media entry: result code, id, title, file facts,
 * times, location, dimensions, and audio, video and camera properties. Unlike ItemEntity, filesize
 * is text and duration is a nullable Long.
 */
package com.lenovo.ms.contentlibrary;

public class DetailEntity {
    public int result;
    public String id;
    public String title;
    public String mimetype;
    public String filesize;
    public String taken_time;
    public String modified;
    public String import_time;
    public String location;
    public String filename;
    public String dimension;
    public String orientation;
    public Long duration;
    public String artist;
    public String album;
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
