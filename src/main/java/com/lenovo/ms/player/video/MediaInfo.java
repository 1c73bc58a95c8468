/*
 * Holds one media item's identity and descriptive fields, filled in through setters, and derives
 * its content URI by appending the item id to the base URI given at construction; the stored
 * resolver is not read by any method here.
 */
package com.lenovo.ms.player.video;

import android.content.ContentResolver;
import android.net.Uri;

public class MediaInfo {
	private final Uri baseUri;
	private final ContentResolver resolver;
	
	private Integer mediaId;
	private String title;
	private String description; 
	private String author; 
	private String url;
	
	private long startPosition = 0;
	private long duration = 0; 
	private boolean prepared = false;
	private int state = 0;
	
	public Integer getMediaId() {
        return mediaId;
    }
    
    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public MediaInfo(final Uri uri, final ContentResolver resolver) {  
    	baseUri = uri;
    	this.resolver = resolver;     	   		
	}

    public void setMediaId(final Integer mediaId) {
        this.mediaId = mediaId;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Appends the id as a single path segment, so base URI B with id 42 gives B/42; a null id
     * becomes the segment "null" through String.valueOf.
     */
    public Uri getContentUri() {
        final Uri uri = Uri.withAppendedPath(baseUri,String.valueOf(mediaId));
        return uri;
    }

    public void setDuration(long duration) {
        this.duration =  duration;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
  
    public String getUrl() {
        return url;
    }
   
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setUrl(String url) {
        this.url = url;
    }
}
