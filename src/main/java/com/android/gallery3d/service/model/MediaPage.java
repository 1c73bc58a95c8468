package com.android.gallery3d.service.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a remote device's media list: its containers and items, totals and version.
 */
public class MediaPage {
  private int result;
  private String version;
  private String id;
  private String takenTime;
  private String location;
  private String importTime;
  private String bitrate;
  private String audioBitrate;
  private String videoBitrate;
  private String artist;
  private String genre;
  private String collection;
  private String audioCodec;
  private String videoCodec;
  private String fps;
  private String copyright;
  private String camera;
  private String cameraType;
  private int totalContainersCount;
  private int totalItemsCount;
  private final List<AlbumItem> albums = new ArrayList<AlbumItem>();
  private final List<MediaItem> items = new ArrayList<MediaItem>();

  public int getResult() { return result; }
  public void setResult(int result) { this.result = result; }
  public String getVersion() { return version; }
  public void setVersion(String version) { this.version = version; }
  public void setId(String id) { this.id = id; }
  public void setTakenTime(String takenTime) { this.takenTime = takenTime; }
  public void setLocation(String location) { this.location = location; }
  public void setImportTime(String importTime) { this.importTime = importTime; }
  public void setBitrate(String bitrate) { this.bitrate = bitrate; }
  public void setAudioBitrate(String audioBitrate) { this.audioBitrate = audioBitrate; }
  public void setVideoBitrate(String videoBitrate) { this.videoBitrate = videoBitrate; }
  public void setArtist(String artist) { this.artist = artist; }
  public void setGenre(String genre) { this.genre = genre; }
  public void setCollection(String collection) { this.collection = collection; }
  public void setAudioCodec(String audioCodec) { this.audioCodec = audioCodec; }
  public void setVideoCodec(String videoCodec) { this.videoCodec = videoCodec; }
  public void setFps(String fps) { this.fps = fps; }
  public void setCopyright(String copyright) { this.copyright = copyright; }
  public void setCamera(String camera) { this.camera = camera; }
  public void setCameraType(String cameraType) { this.cameraType = cameraType; }
  public int getTotal() { return totalItemsCount; }
  public int getTotalCount() { return totalItemsCount; }
  public void setTotalCount(int totalCount) { this.totalItemsCount = totalCount; }
  public int getContainerCount() { return totalContainersCount; }
  public void setTotalContainersCount(int count) { this.totalContainersCount = count; }
  public int getTotalItemsCount() { return totalItemsCount; }
  public void setTotalItemsCount(int totalItemsCount) { this.totalItemsCount = totalItemsCount; }
  public void addAlbum(AlbumItem album) { albums.add(album); }
  public List<AlbumItem> getAlbums() { return albums; }
  public void addItem(MediaItem item) { items.add(item); }
  public List<MediaItem> getItems() { return items; }
}
