package com.android.gallery3d.service.model;

/**
 * One media item (photo, song or video) of a remote media page.
 */
public class MediaItem {
  private String id;
  private String filename;
  private long fileSize;
  private String modified;
  private String title;
  private String mimetype;
  private int duration;
  private String dimension;
  private String artist;
  private String genre;
  private String album;
  private String takenTime;
  private String location;
  private String importTime;
  private String audioBitrate;
  private String videoBitrate;
  private String audioCodec;
  private String videoCodec;
  private String fps;
  private String camera;
  private String cameraType;
  private String composer;
  private String track;
  private String orientation;
  private String language;
  private String absoluteUrl;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  public String getFileName() { return filename; }
  public void setFilename(String filename) { this.filename = filename; }
  public long getSize() { return fileSize; }
  public void setFileSize(long fileSize) { this.fileSize = fileSize; }
  public String getDateModified() { return modified; }
  public void setModified(String modified) { this.modified = modified; }
  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  public String getMimeType() { return mimetype; }
  public void setMimetype(String mimetype) { this.mimetype = mimetype; }
  public int getDuration() { return duration; }
  public void setDuration(int duration) { this.duration = duration; }
  public String getDimension() { return dimension; }
  public void setDimension(String dimension) { this.dimension = dimension; }
  public String getArtist() { return artist; }
  public void setArtist(String artist) { this.artist = artist; }
  public String getGenre() { return genre; }
  public void setGenre(String genre) { this.genre = genre; }
  public String getAlbum() { return album; }
  public void setAlbum(String album) { this.album = album; }
  public String getTakenTime() { return takenTime; }
  public void setTakenTime(String takenTime) { this.takenTime = takenTime; }
  public void setLocation(String location) { this.location = location; }
  public String getDateAdded() { return importTime; }
  public void setImportTime(String importTime) { this.importTime = importTime; }
  public void setAudioBitrate(String audioBitrate) { this.audioBitrate = audioBitrate; }
  public void setVideoBitrate(String videoBitrate) { this.videoBitrate = videoBitrate; }
  public void setAudioCodec(String audioCodec) { this.audioCodec = audioCodec; }
  public void setVideoCodec(String videoCodec) { this.videoCodec = videoCodec; }
  public void setFps(String fps) { this.fps = fps; }
  public void setCamera(String camera) { this.camera = camera; }
  public void setCameraType(String cameraType) { this.cameraType = cameraType; }
  public void setComposer(String composer) { this.composer = composer; }
  public void setTrack(String track) { this.track = track; }
  public String getOrientation() { return orientation; }
  public void setOrientation(String orientation) { this.orientation = orientation; }
  public void setLanguage(String language) { this.language = language; }
  public void setAbsoluteUrl(String absoluteUrl) { this.absoluteUrl = absoluteUrl; }
}
