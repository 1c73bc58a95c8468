package com.lenovo.ms.download;

import java.util.List;

/**
 * Holds the download data models.
 *
 */
public class DownloadModels {

  /** The file info model.*/
  public static class FileEntry {
    /** The name. */
    private String name = "";
    /** The path.*/
    private String path = "";
    /** The url.*/
    private String url = "";
    /** The digest.*/
    private String digest = "";
    /** The hash code.*/
    private String checksum = "";
    /** 文件的大小 */
    private long size;

    /**
     * Gets the hashcode.
     * 
     * @return the hash code
     */
    public String getChecksum() {
      // FileEntry string fields default to empty strings rather than null, and size to 0.
      return checksum;
    }

    /**
     * set file size
     * @param size
     */
    public void setSize(long size) {
      this.size = size;
    }
    
    /**
     * Sets the hashcode.
     * @param hash_code the hash code to set
     */
    public void setChecksum(String hash_code) {
      this.checksum = hash_code;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
      return name;
    }

    /**
     * Sets the name.
     * @param name the name to set
     */
    public void setName(String name) {
      this.name = name;
    }

    /**
     * Gets the path.
     * 
     * @return the path
     */
    public String getPath() {
      return path;
    }

    /**
     * Sets the path.
     * @param path the path to set
     */
    public void setPath(String path) {
      this.path = path;
    }

    /**
     * Gets the url.
     * 
     * @return the url
     */
    public String getUrl() {
      return url;
    }

    /**
     * Sets the url.
     * @param url the url to set
     */
    public void setUrl(String url) {
      this.url = url;
    }

    /**
     * Gets the digest.
     * 
     * @return the digest
     */
    public String getDigest() {
      return digest;
    }

    /**
     * Sets the digest.
     * @param digest the digest to set
     */
    public void setDigest(String digest) {
      this.digest = digest;
    }

    public long getSize() {
        return size;
    }
}
  
  /**
   * Request fields start unset: strings null, except encoding which is empty, and subTasks null.
   * timeout and threadCount start at 1, priority at -1, and size and maxRetries at 0.
   */
  public static class DownloadRequest {
    private String title = null;
    private String localPath = null;
    private String url = null;
    private String fileName = null;
    private boolean cancelled = false;
    private String savePath = null;
    private String fileName2 = null;
    private int timeout = 1;
    private int threadCount = 1;
    private String encoding = "";
    private String mimeType = null;
    private int priority = -1;
    private String referer = null;
    private String cookie = null;
    private String contentType = null;
    private long size = 0;
    private int maxRetries = 0;
    private List<FileEntry> subTasks = null;
    private String label = null;
    
    public DownloadRequest() {
    }
    
    /**
     * The first argument is stored as the save path, not as localPath.
     */
    public DownloadRequest(String savePath, String url) {
        setUrl(url);
        setSavePath(savePath);
    }
    
    public String getTitle() {
      return title;
    }

    public void setThreadCount(int threadCount) {
      this.threadCount = threadCount;
    }

    public void setSize(long size) {
      this.size = size;
    }

    public void setTitle(String title) {
      this.title = title;
    }
    
    public void setSubTasks(List<FileEntry> subTasks) {
      this.subTasks = subTasks;
    }
    
    public void setCancelled(boolean cancelled) {
      this.cancelled = cancelled;
    }

    public String getUrl() {
      return url;
    }

    public void setPriority(int priority) {
      this.priority = priority;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getSavePath() {
      return savePath;
    }

    public void setMaxRetries(int maxRetries) {
      this.maxRetries = maxRetries;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * File name accessors read and write fileName2. The fileName field is never touched by them.
     */
    public String getFileName() {
      return fileName2;
    }

    public void setSavePath(String savePath) {
      this.savePath = savePath;
    }
    
    public int getThreadCount() {
      return threadCount;
    }

    public void setFileName(String fileName) {
      this.fileName2 = fileName;
    }

    public String getEncoding() {
      return encoding;
    }
    
    public void setEncoding(String encoding) {
      this.encoding = encoding;
    }

    public String getMimeType() {
      return mimeType;
    }

    public void setMimeType(String mimeType) {
      this.mimeType = mimeType;
    }

    public String getReferer() {
      return referer;
    }

    public void setReferer(String referer) {
      this.referer = referer;
    }

    public String getCookie() {
      return cookie;
    }

    public void setCookie(String cookie) {
      this.cookie = cookie;
    }
    
    public String getContentType() {
      return contentType;
    }

    public void setContentType(String contentType) {
      this.contentType = contentType;
    }

    public long getSize() {
      return size;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this request.
     */
    public List<FileEntry> getSubTasks() {
      return subTasks;
    }
  }
}
