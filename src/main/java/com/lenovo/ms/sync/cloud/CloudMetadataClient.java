/*
 * Sends a device's media-sync changes (renames, file actions, thumbnails, full metadata) to the
 * cloud as JSON POSTs, and asks the server whether the device's library is clean. Each upload
 * method follows the same path: it reuses a cached body or builds a new one, builds the URL from
 * serverUrl plus a path and query, and posts through the shared HttpRequester only when the
 * network settings allow it. A failed or skipped first-time upload is stored in FailedMediaCache,
 * so it can be retried later by passing the cached body back in as json. Because every upload
 * overwrites the instance field currentName, one instance should not run two uploads at once.
 */
package com.lenovo.ms.sync.cloud;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.sync.cloud.HttpRequester.HttpMethod;
import com.lenovo.ms.sync.cloud.HttpRequester.ResponseType;
import com.lenovo.ms.sync.database.FailedMediaCache;
import com.lenovo.ms.sync.database.SettingsDatabaseHelper;
import com.lenovo.ms.sync.json.JsonResponseParser;
import com.lenovo.ms.sync.json.SyncJsonBuilder;
import com.lenovo.ms.sync.utility.IntHolder;
import com.lenovo.ms.sync.utility.SyncConstants;
import com.lenovo.ms.sync.utility.SyncException;
import com.lenovo.ms.sync.utility.SyncItem;
import com.lenovo.ms.sync.utility.SyncUtils;
import com.lenovo.ms.sync.utility.SyncUtils.NetworkType;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudMetadataClient {
    private HttpRequester httpRequester;
    private SettingsDatabaseHelper settingsDb;
    private String serverUrl;
    /**
     * Category under which the running upload is recorded in FailedMediaCache and passed to
     * HttpRequester. Each upload method overwrites it, so its value belongs to the last call made.
     */
    private String currentName;
    private Context context;

    /**
     * serverUrl is used as a plain prefix, with paths such as v1/metadata/... appended directly.
     * It must therefore already end with the separator that comes before them. A null serverUrl
     * makes every upload fail inside its URL-building try block.
     */
    public CloudMetadataClient(Context context, String serverUrl) {
        this.httpRequester = HttpRequester.getInstance(context);
        this.settingsDb = SettingsDatabaseHelper.getInstance(context);
        this.serverUrl = serverUrl;
        this.context = context;
    }
        
    /**
     * upload a rename operation to cloud
     * 
     * @param json
     *            cached request body, or null to build a new one
     * @param bakhash
     * @param oldname
     * @param token
     * @param deviceId
     * @param newname
     * @param url
     * @param datestamp
     * @param hash
     * @throws SyncException
     * @throws IOException
     * @throws ClientProtocolException
     */
    public IntHolder uploadRename(String json, String bakhash, String oldname, String token, String deviceId,
            String newname, String url, String datestamp, String hash) 
    		throws ClientProtocolException, SyncException, IOException 
    {
    	IntHolder ccr = new IntHolder();
    	String lenovoId = SyncUtils.getUserName(context);
        String post;
        boolean isFromQueue;
        // A non-null json means a retry of a cached request. isFromQueue then stops every failure
        // branch below from recording the same body in the cache a second time.
        if (json != null) { // from cache failed request queue
            post = json;
            isFromQueue = true;
        } else { // first time
            post = SyncJsonBuilder.buildOperationJson(newname, deviceId, url, datestamp, hash);
            isFromQueue = false;
        }
        Log.i("MediaSyncService", "uploadRename, post:" + post);
        // Unlike the other upload methods, which use bakhash, rename records failures under the
        // new file name.
        currentName = newname;
        StringBuffer buffer;
        try {
	        buffer = new StringBuffer(this.serverUrl);
	        // Example: serverUrl "<server>/" with bakhash "photo" gives
	        // <server>/v1/metadata/photo/rename?lpsust=<token>&lenovoId=<user>. The user name is
	        // URL-encoded.
	        String temp = String.format("v1/metadata/%1$s",bakhash);
	        buffer.append(temp);
	        buffer.append("/rename");
	        buffer.append("?lpsust="+token);
	        buffer.append("&lenovoId="+URLEncoder.encode(String.valueOf(lenovoId), "UTF-8"));
            Log.i("MediaSyncService", "uploadRename, url:"
                    + buffer.toString().replace("lpsust=" + token, "lpsust=***"));
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFromQueue && post != null) {
                FailedMediaCache.recordFailedMedia(context, currentName, post, 0);
            }
            return null;
        }
        // check network type
        // 2 represent "netType" saved in database
    	NetworkType networkType = SyncUtils.getNetworkType(context);
        // The upload runs on WiFi, or on any connection when the stored net mode is 2. Example: on
        // a mobile connection with net mode 1, nothing is sent; the body is cached and null is
        // returned.
        boolean uploadFlag = settingsDb.queryNetMode() == 2
        		&& SyncUtils.NetworkType.NOTHING != networkType;
        // If in WiFi, upload even though 3G is selected.
        if ((networkType.equals(NetworkType.WIFI)) || uploadFlag) {
        // request parses the response body with JsonResponseParser.parseResult and returns that
        // result. It returns null when no entity came back (no connection, non-200 status) or the
        // body was empty.
        ccr = (IntHolder) httpRequester.request(
                buffer.toString(), null, post, HttpMethod.POST,
                ResponseType.CUSTOM, currentName, isFromQueue, 0);
            if (ccr != null) {
                int ret = ccr.getValue();
                // A holder value other than 0 is treated as a server-side failure. The holder is
                // still returned, so callers can read the code.
                if (ret != 0 && !isFromQueue) {
                    if (post != null) {
                        FailedMediaCache.recordFailedMedia(context, currentName, 
                                post, 0);
                    }
                }
            } else {
                if (!isFromQueue && post != null) {
                    FailedMediaCache.recordFailedMedia(context, currentName, post, 0);
                }
            }
        } else {
            // A skipped upload is cached exactly like a failed one. The null return does not tell
            // the caller which of the two happened.
            if (!isFromQueue && post != null) {
                FailedMediaCache.recordFailedMedia(context, currentName, post, 0);
            }
            ccr = null;
        }

    	// The result is null when nothing usable came back. Otherwise it is the parsed holder,
    	// whose value is 0 on success.
    	return ccr;
    }
    
    /**
     * update new file info to cloud
     * 
     * @param json
     *            cached request body, or null to build a new one
     * @param bakhash
     * @param reset
     * @param token
     * @param deviceId
     * @param cloudActions
     * @throws SyncException
     * @throws IOException
     * @throws ClientProtocolException
     */
    public IntHolder updateFileData(String json, String bakhash, 
    		String reset, String token, String deviceId, List<SyncItem> cloudActions) 
    		throws ClientProtocolException, SyncException, IOException 
    {
        IntHolder ccr = new IntHolder();

    	String lenovoId = SyncUtils.getUserName(context);
        String post;
        boolean isFromQueue;
        if (json != null) { // from cache failed request queue
            post = json;
            isFromQueue = true;
        } else { // first time
            // Unlike rename, the body here lists cloudActions, built by buildActionsJson.
            post = SyncJsonBuilder.buildActionsJson(deviceId, cloudActions);
            isFromQueue = false;
        }
        Log.i("MediaSyncService", "updateFiledata, post:" + post);
        // Failures are recorded under the path key. SyncUpdater.updateFileData always passes
        // "file", giving a URL such as
        // <server>v1/metadata/file?reset=<reset>&lpsust=<token>&lenovoId=<user>.
        currentName = bakhash;
        StringBuffer buffer;
        try {
	        buffer = new StringBuffer(this.serverUrl);
	        String temp = String.format("v1/metadata/%1$s",bakhash);
	        buffer.append(temp);
	        // reset is appended raw, without URL encoding, and comes before the token in the
	        // query.
	        buffer.append("?reset="+reset);
	        buffer.append("&lpsust="+token);
	        buffer.append("&lenovoId="+URLEncoder.encode(String.valueOf(lenovoId), "UTF-8"));
            Log.i("MediaSyncService", "updateFiledata,url:"
                    + buffer.toString().replace("lpsust=" + token, "lpsust=***"));
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFromQueue && post != null) {
                FailedMediaCache.recordFailedMedia(context, currentName, post, 0);
            }
            return null;
        }
        // check network type
        // 2 represent "netType" saved in database
    	NetworkType networkType = SyncUtils.getNetworkType(context);
        boolean uploadFlag = settingsDb.queryNetMode() == 2
        		&& SyncUtils.NetworkType.NOTHING != networkType;
        // If in WiFi, upload even though 3G is selected.
        if ((networkType.equals(NetworkType.WIFI)) || uploadFlag) {
        // Same send-and-check sequence as uploadRename. The decision and result handling are
        // identical apart from the logged holder.
        ccr = (IntHolder) httpRequester.request(
                buffer.toString(), null, post, HttpMethod.POST,
                ResponseType.CUSTOM, currentName, isFromQueue, 0);
            Log.d("MediaSyncService", "CCR is " + ccr);
            if (ccr != null) {
                int ret = ccr.getValue();
                if (ret != 0 && !isFromQueue) {
                    if (post != null) {
                        FailedMediaCache.recordFailedMedia(context, currentName, 
                                post, 0);
                    }
                }
            } else {
                if (!isFromQueue && post != null) {
                    FailedMediaCache.recordFailedMedia(context, currentName, post, 0);
                }
            }
        } else {
            if (!isFromQueue && post != null) {
                FailedMediaCache.recordFailedMedia(context, currentName, post, 0);
            }
            ccr = null;
        }

    	return ccr;
    }
    

    /**
     * update thumbnail info to cloud
     * 
     * @param json
     *            cached request body, or null to build a new one
     * @param bakhash
     * @param deviceId
     * @param token
     * @param cloudActions
     * @throws SyncException
     * @throws IOException
     * @throws ClientProtocolException
     */
    public IntHolder updateThumbnail(String json, String bakhash, 
    		String deviceId, String token, List<SyncItem> cloudActions) 
    		throws ClientProtocolException, SyncException, IOException 
    {
		// The flow matches updateFileData except for the thumbnail path and the extra info 1
		// passed to FailedMediaCache. That value sets these cached entries apart from the metadata
		// and rename entries, which use 0.
		IntHolder ccr = new IntHolder();
        
    	String lenovoId = SyncUtils.getUserName(context);
        String post;
        boolean isFromQueue;
        if (json != null) { // from cache failed request queue
            post = json;
            isFromQueue = true;
        } else { // first time
            post = SyncJsonBuilder.buildThumbnailActionsJson(deviceId, cloudActions);
            isFromQueue = false;
        }
        Log.i("MediaSyncService", "updateThumbnail, post:" + post);
        currentName = bakhash;
        StringBuffer buffer;
        try {
	        buffer = new StringBuffer(this.serverUrl);
	        // Example: bakhash "photo" gives
	        // <server>v1/thumbnail/photo?lpsust=<token>&lenovoId=<user>, with no reset parameter.
	        String temp = String.format("v1/thumbnail/%1$s",bakhash);
	        buffer.append(temp);
	        buffer.append("?lpsust="+token);
	        buffer.append("&lenovoId="+URLEncoder.encode(String.valueOf(lenovoId), "UTF-8"));
            Log.i("MediaSyncService", "updateThumbnail, url:"
                    + buffer.toString().replace("lpsust=" + token, "lpsust=***"));
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFromQueue && post != null) {
                FailedMediaCache.recordFailedMedia(context, currentName, post, 1);
            }
            return null;
        }
        // check network type
        // 2 represent "netType" saved in database
    	NetworkType networkType = SyncUtils.getNetworkType(context);
        boolean uploadFlag = settingsDb.queryNetMode() == 2
        		&& SyncUtils.NetworkType.NOTHING != networkType;
        // If in WiFi, upload even though 3G is selected.
        if ((networkType.equals(NetworkType.WIFI)) || uploadFlag) {
        ccr = (IntHolder) httpRequester.request(
                buffer.toString(), null, post, HttpMethod.POST,
                ResponseType.CUSTOM, currentName, isFromQueue, 0);
            Log.d("MediaSyncService", "CCR is " + ccr);
            if (ccr != null) {
                int ret = ccr.getValue();
                if (ret != 0 && !isFromQueue) {
                    if (post != null) {
                        FailedMediaCache.recordFailedMedia(context, currentName, 
                                post, 1);
                    }
                }
            } else {
                if (!isFromQueue && post != null) {
                    FailedMediaCache.recordFailedMedia(context, currentName, post, 1);
                }
            }
        } else {
            if (!isFromQueue && post != null) {
                FailedMediaCache.recordFailedMedia(context, currentName, post, 1);
            }
            ccr = null;
        }

    	return ccr;
    }
    
    /**
     * Returns true only when the server answers result "0" and clean "1". It gives false on a
     * URL-building failure, an empty response or any other values. Exceptions from requestJson,
     * such as no network or a non-JSON body, reach the caller.
     */
    public boolean getCleanStatus(String deviceId) throws ClientProtocolException, SyncException, IOException, JSONException {        

        String lenovoId = SyncUtils.getUserName(context);
    	// Unlike the upload methods, this method fetches its own token instead of taking one as a
    	// parameter.
    	String token =  PsAuthenServiceL.getStData(context, SyncConstants.serverHost, false);

			StringBuffer buffer = null;
			try {
			    buffer = new StringBuffer(this.serverUrl);
			    buffer.append("v1/library/isclean");
			    // String.valueOf turns a null deviceId into the text "null" before it is encoded.
			    buffer.append("?deviceid="+URLEncoder.encode(String.valueOf(deviceId), "UTF-8"));
			    buffer.append("&lpsust="+token);
			    buffer.append("&lenovoId="+URLEncoder.encode(String.valueOf(lenovoId), "UTF-8"));
			    Log.d("MediaSyncService", "getCleanStatus, url is "
			            + buffer.toString().replace("lpsust=" + token, "lpsust=***"));
			} catch (Exception e) {
			    e.printStackTrace();
			    return false;
			}

	        // No body and no params are given, so requestEntity takes the GET branch and sends the
	        // URL exactly as built above.
	        JSONObject json = httpRequester.requestJson(buffer.toString(), null, null, HttpMethod.GET);
	        if (null == json) {
	        	return false;
	        }
	        
	        // The cast assumes getJsonValue returns a String for this key. A missing or different
	        // result code makes the check fail.
	        String result = (String)JsonResponseParser.getJsonValue(json, "result", "S");
	        if (!"0".equals(result)) {
	        	return false;
	        }	        
	        
	        // String.valueOf maps a null value to "null", which falls through to false.
	        String status = String.valueOf(JsonResponseParser.getJsonValue(json, "clean", "S"));
	        if (status.equals("1")){
	        	return true;
	        }
	        else {
	        	return false;
	        }
    }
    /**
     * Uploads the full action list, built by buildFullActionsJson. The source argument is sent as
     * the reset query parameter. Caching, network gating and the return rules match
     * updateFileData.
     */
    public IntHolder updateMetadata(String json, String bakhash, 
    		String source, String token, String deviceId, List<SyncItem> cloudActions) 
    		throws ClientProtocolException, SyncException, IOException 
    {
    	IntHolder ccr = new IntHolder();
    	String lenovoId = SyncUtils.getUserName(context);
        String post;
        boolean isFromQueue;
        if (json != null) { // from cache failed request queue
            post = json;
            isFromQueue = true;
        } else { // first time
            post = SyncJsonBuilder.buildFullActionsJson(deviceId, cloudActions);
            isFromQueue = false;
        }
        Log.i("MediaSyncService", "updateMetadata,post:" + post);
        currentName = bakhash;
        StringBuffer buffer;
        try {
	        buffer = new StringBuffer(this.serverUrl);
	        String temp = String.format("v1/metadata/%1$s",bakhash);
	        buffer.append(temp);
	        // Example: bakhash "music" with source "1" gives
	        // <server>v1/metadata/music?reset=1&lpsust=<token>&lenovoId=<user>.
	        buffer.append("?reset="+source);
	        buffer.append("&lpsust="+token);
	        buffer.append("&lenovoId="+URLEncoder.encode(String.valueOf(lenovoId), "UTF-8"));
            Log.i("MediaSyncService", "updateMetadata,url: "
                    + buffer.toString().replace("lpsust=" + token, "lpsust=***"));
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFromQueue && post != null) {
                FailedMediaCache.recordFailedMedia(context, currentName, post, 0);
            }
            return null;
        }
        // check network type
        // 2 represent "netType" saved in database
    	NetworkType networkType = SyncUtils.getNetworkType(context);
        boolean uploadFlag = settingsDb.queryNetMode() == 2
        		&& SyncUtils.NetworkType.NOTHING != networkType;
        // If in WiFi, upload even though 3G is selected.
        if ((networkType.equals(NetworkType.WIFI)) || uploadFlag) {
        ccr = (IntHolder) httpRequester.request(
                buffer.toString(), null, post, HttpMethod.POST,
                ResponseType.CUSTOM, currentName, isFromQueue, 0);
            Log.d("MediaSyncService", "CCR is " + ccr);
            if (ccr != null) {
                int ret = ccr.getValue();
                if (ret != 0 && !isFromQueue) {
                    if (post != null) {
                        FailedMediaCache.recordFailedMedia(context, currentName, 
                                post, 0);
                    }
                }
            } else {
                if (!isFromQueue && post != null) {
                    FailedMediaCache.recordFailedMedia(context, currentName, post, 0);
                }
            }
        } else {
            if (!isFromQueue && post != null) {
                FailedMediaCache.recordFailedMedia(context, currentName, post, 0);
            }
            ccr = null;
        }

    	// The result is null when the request was skipped or no response was parsed.
    	return ccr;
    }
    
    
}
