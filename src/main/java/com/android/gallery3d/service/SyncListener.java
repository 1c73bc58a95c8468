package com.android.gallery3d.service;

import com.android.gallery3d.service.model.MediaPage;

import java.io.File;
import java.util.List;

/**
 * Receives events from sync workers registered through SyncWorker.addListener. Each event carries
 * its ids both as quoted, comma-separated text and as a list.
 */
public interface SyncListener {

    /**
     * Notification that an event has happened.
     * 
     * @param event The event that represents the notification.
     */
    public void onEvent(SyncEvent event);
    
    /**
     * Event that represents the notification.
     */
    class SyncEvent {
        
        /**
         * The quoted, comma-separated item ids.
         */
        String idsText;
        /**
         * The page of items.
         */
        MediaPage page;
        /**
         * Type of the event that is represented by this item.
         */
        int eventType;
        
        /**
         * The item ids contained in idsText.
         */
        List<String> itemIds;
        
        /**
         * The media type
         */
        String mediaType;
        
        /**
         * The downloaded file.
         */
        File file;
        /**
         * Event constructor.
         * @param mediaType the media type.
         * @param idsText the quoted, comma-separated item ids.
         * @param itemId the item ids.
         * @param eventType the type of the event.
         * @param file the downloaded file.
         */
        SyncEvent(String mediaType, String idsText, List<String> itemId, int eventType, File file) {
        	this.idsText = idsText;
            // This constructor always leaves page null, so receivers must not rely on it.
            this.page = null;
            this.eventType = eventType;
        	this.itemIds = itemId;
        	this.mediaType = mediaType;
        	this.file = file;
        }
        
    }
    
}
