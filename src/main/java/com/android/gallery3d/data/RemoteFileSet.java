/*
 * Media set that browses one folder of a remote device through a file/browse request. The
 * constructor keeps the part of the set path after the root and device id as the current folder
 * path. reload chooses that folder's entry, and loadFolder clears the shared list and count and
 * sends the request with a BrowseCallback. parseResponse fills folders and totalCount from the
 * JSON reply, and getMediaItems maps list positions to RemoteFileItem objects. getMediaItemCount
 * reads totalCount, which is 0 after loadFolder until a response has been parsed.
 */
package com.android.gallery3d.data;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.data.remote.RemoteRequest;
import com.android.gallery3d.data.remote.model.RemoteEntry;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFileSet extends MediaSet {

    private final GalleryServices activity;
    private final MediaPath rootPath = MediaPath.fromString("/file_remote/files");
    private final MediaPath itemRootPath  = MediaPath.fromString("/file_remote/files/item/");
    private String currentPath;    
    private RemoteEntry currentFolder;
    /**
     * Entries parsed from the last response, folders plus files; loadFolder resets it to 0.
     */
    private int totalCount = 0;
    /**
     * Holds folders first, then files, each in response order; getMediaItems indexes into it by
     * position.
     */
    ArrayList<RemoteEntry> folders = new ArrayList<RemoteEntry>();

    public RemoteFileSet(GalleryServices activity, MediaPath path) {
        super(path, nextVersionNumber());

        this.activity = activity;
        String pathString = path.toString();
        String prePath = rootPath.toString()+"/"+GallerySettings.getDeviceId();
        Log.d("***", "FileRemoteSet setPath=" + pathString+"   len="+pathString.length());
        // The prefix is removed by length. For example, with device id D1 and path
        // /file_remote/files/D1/mnt/sdcard, currentPath becomes /mnt/sdcard, and a path equal to
        // the prefix gives an empty string meaning the device root. A path shorter than the prefix
        // makes substring throw.
        currentPath = pathString.substring(prePath.length(),pathString.length());
        Log.d("***", "FileRemoteSet mCurrentPath=" + currentPath);
    }

    /**
     * currentFolder is kept so parseResponse can take the parent id and breadcrumb from it. The
     * request asks for children 0 to 299 of the folder's id, whatever the folder's own start and
     * count are.
     */
    private void loadFolder(RemoteEntry folder) {
    	folders.clear();
    	totalCount = 0;
        this.currentFolder = folder;

        this.broadcast("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_BEGIN");

        Map<String, String> map = new HashMap<String, String>();
        map.put("parent", folder.getId());
        map.put("start", "0");
        map.put("count", "300");

        Log.d("***", "FileRemoteSet id="+folder.getId()+"  start="+folder.getStart()+"   count="+folder.getCount());
        sendRequest(GallerySettings.getServerUrl() + "file/browse", map);
    }

    /**
     * A null map or an unset server url broadcasts the failure action instead of sending.
     * Otherwise the token is added under lpsust or token depending on the setting, together with
     * the device id.
     */
    private void sendRequest(String url, Map<String, String> map) {
        if (null == map) {
            this.broadcast("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_FAILED");
        } else {
            if (GallerySettings.isLpsust())
                map.put("lpsust", GallerySettings.getToken());
            else
                map.put("token", GallerySettings.getToken());
            
            map.put("deviceid", GallerySettings.getDeviceId());
            Log.d("***", "FileRemoteSet deviceid="+GallerySettings.getDeviceId());
            Log.d("***", "FileRemoteSet token set="+(GallerySettings.getToken() != null));
            Log.d("***", "FileRemoteSet serverUrl="+GallerySettings.getServerUrl());
            Log.d("***", "FileRemoteSet requestPath="+url);
            if (null != GallerySettings.getServerUrl()) {
                RemoteRequest.send(activity.getAppContext(), url, map,
                        new BrowseCallback(this));
            } else {
            	this.broadcast("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_FAILED");
            }
        }
    }
    
    /**
     * Linear walk to the index-th entry; it returns null past the end or for a negative index.
     */
    private RemoteEntry getFileAt(int index) {
    	
        int count = 0;
        for (RemoteEntry entry : folders) {
            if (count == index) {
                return entry;
            }
            count++;
        }
        return null;
    }

    /**
     * Only result 0 fills the list; any other value leaves it as loadFolder left it. A missing
     * required key throws JSONException to the caller, possibly after some entries were already
     * added.
     */
    void parseResponse(String response) throws JSONException {

        JSONObject root = new JSONObject(response);
        int result = root.getInt("result");
        if (0 == result) {
        	Log.d("***", "total_containers_count="+root.getInt("total_containers_count"));
            if (root.getInt("total_containers_count") > 0) {
                JSONArray array = root.getJSONArray("containers");
                
                for(int i = 0;i<array.length();i++){
                    JSONObject folder = array.getJSONObject(i);
                    String id = folder.getString("id");
                    String title = folder.getString("title");
                    int sub_items_count = folder.getInt("sub_items_count");
                    int sub_containers_count = folder.getInt("sub_containers_count");
                    String parent_id = currentFolder.getId();
                    String breadcrumb;
                	// At the root (null or empty path, or /mnt/sdcard) a folder's breadcrumb is
                	// its title. Deeper, it extends the current folder's breadcrumb, so a folder
                	// Trips under breadcrumb Photos gets Photos>Trips.
                	if (currentPath == null || 
                			currentPath.length() <= 0 || 
                			currentPath.equals("/mnt/sdcard")) {

                		breadcrumb = title;
                	} else {
                		breadcrumb = currentFolder.getBreadcrumb() + ">" + title;
                	}
                    RemoteEntry item = new RemoteEntry(
                            id, parent_id, title, breadcrumb, sub_items_count,
                            sub_containers_count, title,
                            RemoteEntry.Kind.dir);
                    folders.add(item);
                }
                // The folder count sets totalCount, and the file count below is added to it. For
                // example, 3 containers and 5 items give 8, with positions 0-2 as folders and 3-7
                // as files.
                totalCount = array.length();
            }
            
            Log.d("***", "total_items_count="+root.getInt("total_items_count"));
            if (root.getInt("total_items_count") > 0) {
                JSONArray array = root.getJSONArray("items");
                for(int i = 0;i<array.length();i++){
                    JSONObject folder = array.getJSONObject(i);
                    String id = folder.getString("id");
                    String title = folder.getString("filename");
                    String modified = folder.getString("modified");
                    long filesize = folder.getLong("filesize");
                    // mimetype is the only optional field here and may be null; the other reads
                    // throw when the key is absent.
                    String mimetype = folder.optString("mimetype", null);
                    String parent_id = currentFolder.getId();
                    String breadcrumb;
                    // File breadcrumbs test the root against the external storage directory path
                    // rather than the fixed string used for folders.
                    String SD_PATH = Environment.getExternalStorageDirectory()
                    		.getAbsolutePath();
                	if (currentPath == null || 
                			currentPath.length() <= 0 || 
                			currentPath.equals(SD_PATH)) {

                		breadcrumb = title;
                	} else {
                		breadcrumb = currentFolder.getBreadcrumb() + ">" + title;
                	}
                	
                    RemoteEntry item = new RemoteEntry(
                          id, parent_id, title, breadcrumb, modified,
                          filesize, mimetype,
                          RemoteEntry.Kind.file);
                    folders.add(item);
                }
                totalCount += array.length();
            }
        }

    }
    
    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        Log.d("***", "FileRemoteSet getMediaItem start="+start+"   count="+count);
        DataManager dataManager = activity.getDataManager();
        // Walks positions start to start+count-1 and stops at the first missing entry or entry
        // without an id, so fewer than count items can come back.
        for (int i = start; i < start + count; ++i) {
        	RemoteEntry entry = getFileAt(i);
        	if (entry == null || entry.getId() == null)
        		break;
            MediaPath childPath;
            // Folder ids alone form the child name. File ids are prefixed by the current path
            // unless at the root, and only the id is URL-encoded, so path /mnt/sdcard and id "a b"
            // give /mnt/sdcard/a+b.
            if (entry.getKind() == RemoteEntry.Kind.dir) {
                childPath = itemRootPath.getChild(
                        URLEncoder.encode(entry.getId()));
            } else {
                if (currentPath.length() <= 0) {
                    childPath = itemRootPath.getChild(
                            URLEncoder.encode(entry.getId()));
                } else {
                    childPath = itemRootPath.getChild(
                            currentPath + "/" +URLEncoder.encode(entry.getId()));
                }
            }
            
            // An object already registered at the path is reused and given the new entry, so each
            // path keeps one item across reloads; the casts expect every object under this root to
            // be a RemoteFileItem.
            LocalMediaItem item = (LocalMediaItem) dataManager.getMediaObject(childPath);
            if (item == null) {
                item = new RemoteFileItem(activity, childPath, entry);
            } else {
            	item.update(null);
            	((RemoteFileItem)item).setEntry(entry);
            }

            items.add(item);
        }
        return items;
    }

    /**
     * Sends a broadcast that carries only the action through the app context; a null action sends
     * nothing.
     */
    public void broadcast(String action) {
        if (null != action) {
            Intent intent = new Intent();
            intent.setAction(action);
            activity.getAppContext().sendBroadcast(intent);
        }
    }

    @Override
    public String getName() {
    	// The item for the current path is looked up under the bare encoded key and then with a
    	// trailing slash, and null is returned when neither is registered.
    	DataManager dataManager = activity.getDataManager();
    	MediaPath childPath = itemRootPath.getChild(URLEncoder.encode(currentPath));
    	LocalMediaItem item = (LocalMediaItem) dataManager.getMediaObject(childPath);
    	if (item != null) {
    		return ((RemoteFileItem)item).getTitle();
    	} else {
    		LocalMediaItem itemWithSlash = (LocalMediaItem) 
    				dataManager.getMediaObject(itemRootPath.getChild(URLEncoder.encode(currentPath+"/")));
        	if (itemWithSlash != null) {
        		return ((RemoteFileItem)itemWithSlash).getTitle();
        	} else {
        		return null;
        	}
    	}
    }
    
    @Override
    public int getMediaItemCount() {
    	return totalCount;
    }

    @Override
    public long reload() {
    	Log.d("***", "FileRemoteSet reload mCurrentPath="+currentPath);
    	// At the device root, a device type of pc, in any case, picks the pc root entry; any other
    	// or missing type picks the default root.
    	if (currentPath.length() <= 0) {
            if (GallerySettings.getDeviceType() != null && 
            		"pc".equals(GallerySettings.getDeviceType().toLowerCase())) {

                loadFolder(RemoteEntry.pcRoot());
            } else {
            	loadFolder(RemoteEntry.defaultRoot());
            }
        } else {
        	// Deeper paths reuse the entry of the item registered under the bare or slash key.
        	// Failing both, an entry is built from the path, with a trailing slash added when
        	// lpsust is set.
        	DataManager dataManager = activity.getDataManager();
        	MediaPath childPath = itemRootPath.getChild(URLEncoder.encode(currentPath));
        	MediaPath childPathWithSlash = itemRootPath.getChild(URLEncoder.encode(currentPath+"/"));
        	LocalMediaItem item = (LocalMediaItem) dataManager.getMediaObject(childPath);
        	LocalMediaItem itemWithSlash = (LocalMediaItem) dataManager.getMediaObject(childPathWithSlash);
        	if (item != null) {
        		loadFolder(((RemoteFileItem)item).getEntry());    		
        	} else if (itemWithSlash != null) {
        		loadFolder(((RemoteFileItem)itemWithSlash).getEntry());
        	} else {
        		if (GallerySettings.isLpsust()) {
        			loadFolder(RemoteEntry.forPath(currentPath+"/"));
        		} else {
        			loadFolder(RemoteEntry.forPath(currentPath));	
        		}
        	}
        }
		// The version advances on every reload, so each call counts as a change to observers.
		dataVersion = nextVersionNumber();
        return dataVersion;
    }
    
    /**
     * Same two-key lookup as getName, returning the registered item's parent name or null.
     */
    public String getParentName() {
    	DataManager dataManager = activity.getDataManager();
    	MediaPath childPath = itemRootPath.getChild(URLEncoder.encode(currentPath));
    	LocalMediaItem item = (LocalMediaItem) dataManager.getMediaObject(childPath);
    	if (item != null) {
    		return ((RemoteFileItem)item).getParentName();
    	} else {
    		LocalMediaItem itemWithSlash = (LocalMediaItem) 
    				dataManager.getMediaObject(itemRootPath.getChild(URLEncoder.encode(currentPath+"/")));
        	if (itemWithSlash != null) {
        		return ((RemoteFileItem)itemWithSlash).getParentName();
        	} else {
        		return null;
        	}
    	}
    	
    }
}
