/*
 * MediaInfo subtype that adds sync bookkeeping: a size kind (default "0"), file path, operation,
 * item id, thumbnail and a sync-to-file flag.
 */
package com.lenovo.ms.sync.utility;

public class SyncItem extends MediaInfo {

    /**
     * Hides MediaInfo's private id. The overridden getId and setId use this field, so MediaInfo's
     * own id stays unset when it is set through a SyncItem.
     */
    private String id;
    /**
     * Held as a string, starting at "0" until setSizeKind replaces it.
     */
    private String sizeKind = "0";
    private String filePath;
    private String op;
    private String itemId;
    
    private String thumbnail;
    private boolean synctofile = false;

    public String getSizeKind() {
        return sizeKind;
    }
    
    public String getThumbnail() {
    	return thumbnail;
    }

    public boolean isSynctofile() {
        return synctofile;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
    
    public void setSynctofile(boolean synctofile) {
        this.synctofile = synctofile;
    }
    
    @Override
    public String getId() {
        return id;
    }
    
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOp(String op) {
    	this.op = op;
    }
    
    public void setItemId(String itemId) {
    	this.itemId = itemId;
    }
    
    public void setSizeKind(String sizeKind) {
        this.sizeKind = sizeKind;
    }
    
    public void setThumbnail(String thumbnail) {
    	this.thumbnail = thumbnail;
    }
    
    public String getOp() {
    	return this.op;
    }
    
    public String getItemId() {
    	return this.itemId;
    }
}
