package com.lenovo.ms.download;

import java.util.List;

/**
 * The cloud transfer message and its media items, as MessageCodec reads and writes them.
 */
public class CloudData {

  /** One message of a cloud transfer task. */
  public static class CloudMessage {
    private final String lenovoId;
    private final String deviceId;
    private String action;
    private String appId;
    private String mediaType;
    private int messageCount;
    private String messageId;
    private String messageType;
    private boolean responseRequested;
    private int result;
    private String serviceType;
    private String taskId;
    private String token;
    private int totalItems;
    private long totalSize;
    private List<MediaItem> mediaItems;

    public CloudMessage(String lenovoId, String deviceId) {
      this.lenovoId = lenovoId;
      this.deviceId = deviceId;
    }

    public String getLenovoId() {
      return lenovoId;
    }

    public String getDeviceId() {
      return deviceId;
    }

    public String getAction() {
      return action;
    }

    public void setAction(String action) {
      this.action = action;
    }

    public void setAppId(String appId) {
      this.appId = appId;
    }

    public void setMediaType(String mediaType) {
      this.mediaType = mediaType;
    }

    public void setMessageCount(int messageCount) {
      this.messageCount = messageCount;
    }

    public String getMessageId() {
      return messageId;
    }

    public void setMessageId(String messageId) {
      this.messageId = messageId;
    }

    public String getMessageType() {
      return messageType;
    }

    public void setMessageType(String messageType) {
      this.messageType = messageType;
    }

    public void setResponseRequested(boolean responseRequested) {
      this.responseRequested = responseRequested;
    }

    public void setResult(int result) {
      this.result = result;
    }

    public String getServiceType() {
      return serviceType;
    }

    public void setServiceType(String serviceType) {
      this.serviceType = serviceType;
    }

    public String getTaskId() {
      return taskId;
    }

    public void setTaskId(String taskId) {
      this.taskId = taskId;
    }

    public void setToken(String token) {
      this.token = token;
    }

    public void setTotalItems(int totalItems) {
      this.totalItems = totalItems;
    }

    public void setTotalSize(long totalSize) {
      this.totalSize = totalSize;
    }

    public List<MediaItem> getMediaItems() {
      return mediaItems;
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
      this.mediaItems = mediaItems;
    }
  }

  /** One file of a transfer. */
  public static class MediaItem {
    private long size;
    private String id;
    private String url;
    private String modifiedTime;
    private String fileName;
    private String relativePath;

    public long getSize() {
      return size;
    }

    public void setSize(long size) {
      this.size = size;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public String getModifiedTime() {
      return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
      this.modifiedTime = modifiedTime;
    }

    public String getFileName() {
      return fileName;
    }

    public void setFileName(String fileName) {
      this.fileName = fileName;
    }

    public String getRelativePath() {
      return relativePath;
    }

    public void setRelativePath(String relativePath) {
      this.relativePath = relativePath;
    }
  }
}
