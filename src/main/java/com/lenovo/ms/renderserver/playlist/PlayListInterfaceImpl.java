/*
 * Handles playlist commands and returns each outcome as a Result whose code is usually repeated as
 * the JSON "result" property: 0 for success, 100 for bad parameters, 102 for a version mismatch,
 * and 999 for unimplemented commands. Every method works on the one PlayListManager's PlayListData
 * and its JsonArray mirror, together with the shared PlayerState and PlayerController singletons.
 * insert validates the parameters and checks the caller's version against the stored one. It may
 * clear the list first, then splices in the parsed items, rebuilds the JSON mirror and, on reset,
 * starts playback from item 0. clear stops the player, empties both item views, resets play state
 * and issues a fresh version.
 */
package com.lenovo.ms.renderserver.playlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.lenovo.ms.renderserver.util.MediaUtils;
import com.lenovo.ms.renderserver.player.PlayerController;
import com.lenovo.ms.renderserver.player.PlayerState;
import com.lenovo.ms.renderserver.player.Result;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PlayListInterfaceImpl {
	
	/**
	 * volatile is needed by the double-checked locking in getInstance, so another thread never
	 * sees a partly built instance.
	 */
	private static volatile PlayListInterfaceImpl instance = null;
	
	/**
	 * Set by each insert call from the "reset" parameter and read again later in the same call.
	 * Because the object is a singleton, this value is shared by every caller.
	 */
	private boolean reset;
	
	/**
	 * Versions are timestamps down to the second, as 14 digits.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
        "yyyyMMddHHmmss");

	private PlayerController mediaServer = null;
	private PlayerState playState = null;
	private PlayListManager playList = null;
	
	/**
	 * Private, so instances come only from getInstance; the three collaborating singletons are
	 * fetched once here.
	 */
	private PlayListInterfaceImpl(){
		playList = PlayListManager.getInstance();
		playState = PlayerState.getInstance();
		mediaServer = PlayerController.getInstance();
	}
	
	public static PlayListInterfaceImpl getInstance(){
		if(instance == null){
			synchronized (PlayListInterfaceImpl.class) {
				if(instance == null){
					instance = new PlayListInterfaceImpl();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Only checks that params is present: null gives code 100 and any map gives code 0.
	 */
	private Result buildResult (Map<String, String> params, String cmd) {
		JsonObject resultObj = new JsonObject();
		Result result = null;
		
		if (params == null) {
			resultObj.addProperty("result", 100);
			result = new Result(100, resultObj);
		} else {
			resultObj.addProperty("result", 0);
			result = new Result(0, resultObj);
		}
		return result;
	}
	
	/**
	 * Reads a JSON array of item objects, one parseItem call each. Reading stops early, keeping
	 * the items read so far, once the collected list's toString passes 100,000 characters. An
	 * empty array yields an empty list.
	 */
	private List<PlayListItemValue> parseItems(JsonReader reader) throws IOException{
		if(null == reader){
			new ArrayList<PlayListItemValue>(0);
		}
		List<PlayListItemValue> result = new ArrayList<PlayListItemValue>();
		// If the text is not an array, beginArray throws IllegalStateException, which insert
		// catches and turns into 100.
		reader.beginArray();
		while(reader.hasNext()){
			if (result.toString().length() > 100 * 1000) {
				break;
			}
			result.add(parseItem(reader));
		}
		reader.close();
		return result;
    }

    /**
     * Maps known keys to setters and skips unknown ones, so absent fields keep the
     * PlayListItemValue defaults. A value of the wrong kind makes the next* call throw. For
     * example, "duration":"abc" throws NumberFormatException, and insert turns that into 100.
     */
    private static PlayListItemValue parseItem(JsonReader reader) throws IOException {
		if(null == reader){
			return new PlayListItemValue();
		}
		PlayListItemValue result = new PlayListItemValue();
		reader.beginObject();
	    while(reader.hasNext()){
	    	String name = reader.nextName();
	   	    if(name.equals("absolute_url")){
	   	    	result.setAbsoluteUrl(reader.nextString());
	   	    } else if (name.equals("title")) {
	   	    	result.setTitle(reader.nextString());
	   	    } else if (name.equals("duration")) {
	   	    	result.setDuration(reader.nextLong());
	   	    } else if (name.equals("size")) {
	   	    	result.setSize(reader.nextLong());
	   	    } else if (name.equals("position")) {
	   	    	result.setMediaStartPlayPosition(reader.nextInt());
	   	    } else if (name.equals("artist")) {
	   	    	result.setArtist(reader.nextString());
   	    	} else if (name.equals("album")) {
   	    		result.setAlbumName(reader.nextString());
   	    	} else if (name.equals("thumbnail_url")) {
   	    		result.setThumbnailUrl(reader.nextString());
	    	} else if (name.equals("device_name")) {
	    		result.setDeviceName(reader.nextString());
	    	} else {
	    		reader.skipValue();
	    	}
	    }
		reader.endObject();
	    return result;
	}
	
		
	/**
	 * Checks run in this order: null params, empty params, reset and index_before parsing,
	 * required fields, then version. No state changes until all of them pass. Each failure reports
	 * the current version, so the caller can resynchronize.
	 */
	public Result insert(Context context, Map<String, String> params){
		//1.parameter validate
		
		Result failedResult = buildResult(params, "insert");
		if (failedResult.getCode() != 0) {
			return failedResult;
		}
		
		JsonObject resultObj = new JsonObject();
		
		//2-1.check params
		if (params.size() <= 0) {
			resultObj.addProperty("result", 100);
			resultObj.addProperty("version", playList.getPlayListData().getVersion());
			failedResult = new Result(100, resultObj);
			return failedResult;
		}
		
		//3.@params reset
		String resetStr = params.get("reset");
		int indexBefore;
		try {
			// A missing or empty "reset" means reset. Only a number other than 1 turns it off, and
			// a non-numeric value fails with 100.
			if (TextUtils.isEmpty(resetStr) || Integer.valueOf(resetStr) == 1) {
				reset = true;
			} else {
				reset = false;
			}
			
			// index_before is required: when it is missing, Integer.valueOf(null) throws
			// NumberFormatException and the call returns 100.
			indexBefore = Integer.valueOf(params.get("index_before"));
		} catch (NumberFormatException e) {
			resultObj.addProperty("result", 100);
			resultObj.addProperty("version", playList.getPlayListData().getVersion());
			failedResult = new Result(100, resultObj);
			return failedResult;
		}
		
		//2-2.check params
		String contentType = params.get("content_type");
		String jsonData = params.get("items");
		if (indexBefore < 0 || TextUtils.isEmpty(contentType) || TextUtils.isEmpty(jsonData)) {
			resultObj.addProperty("result", 100);
			resultObj.addProperty("version", playList.getPlayListData().getVersion());
			failedResult = new Result(100, resultObj);
			return failedResult;
		}
		
		//4.if version is not match
		String strVersion = params.get("version");
		String version = playList.getPlayListData().getVersion();
		
		// The caller must send back the current version, compared ignoring case; a missing or
		// stale version gets 102 along with the current one.
		if (strVersion == null || !strVersion.equalsIgnoreCase(version)) {
			resultObj.addProperty("result", 102);
			resultObj.addProperty("version", version);
			Result result = new Result(102, resultObj);
			return result;
		}

		//5.add element
		String cType = playList.getPlayListData().getContentType();
		// The converted type is the one stored on an empty list and compared with the current
		// type.
		String cType_mineType = MediaUtils.toMimeType(contentType);
		
		// clear empties the list, so oldSize below becomes 0. The new version and content type
		// are then set in the else branch.
		if(reset){
        	clear(context, cType);
        }

		// cType was read before the reset, and clear leaves the content type unchanged. So this
		// compares the old type with the requested one.
		if (!cType_mineType.equals(cType)) {
			mediaServer.quitPlaying(context, cType);
		}
		
		int oldSize = playList.getPlayListData().getItems().size();
		int before = 0;
		// With items present, before may range from 0 to oldSize inclusive, and oldSize appends.
		// For example, with 3 items, index_before 3 appends and 4 fails with 100. A non-empty list
		// keeps its content type. An empty list ignores index_before and gets a new version and
		// content type.
		if (oldSize > 0) {
			before = indexBefore;
			if (before > oldSize) {
				resultObj.addProperty("result", 100);
				resultObj.addProperty("version", playList.getPlayListData().getVersion());
				final Result out_of_range_result = new Result(100, resultObj);
				return out_of_range_result;
			}
		} else {
			playList.getPlayListData().setVersion(dateFormat.format(new Date()));
			playList.getPlayListData().setContentType(cType_mineType);
			before = 0;
		}
		
		List<PlayListItemValue> items;
		JsonReader reader = new JsonReader(new StringReader(jsonData));
		try {
			// Any parse failure returns 100, but a clear done for reset, and a new version or type
			// set for an empty list, have already taken effect.
			items = parseItems(reader);
		} catch (IOException e) {
			Log.e("MPPlayListInterfaceImpl", e.toString(), e);
			resultObj.addProperty("result", 100);
			resultObj.addProperty("version", playList.getPlayListData().getVersion());
			return new Result(100, resultObj);
		} catch (IllegalStateException e) {
			Log.e("MPPlayListInterfaceImpl", e.toString(), e);
			resultObj.addProperty("result", 100);
			resultObj.addProperty("version", playList.getPlayListData().getVersion());
			return new Result(100, resultObj);
		} catch (NumberFormatException e) {
			Log.e("MPPlayListInterfaceImpl", e.toString(), e);
			resultObj.addProperty("result", 100);
			resultObj.addProperty("version", playList.getPlayListData().getVersion());
			return new Result(100, resultObj);
		}
		
		// An empty items array counts as success and adds nothing.
		if(items.size() == 0){
			resultObj.addProperty("result", 0);
			resultObj.addProperty("version", playList.getPlayListData().getVersion());
			failedResult = new Result(0, resultObj);
			return failedResult;
		}
		
		// addAll at before shifts the existing items from that index toward the end.
		playList.getPlayListData().getItems().addAll(before, items);
		
		// The JSON list is rebuilt from the full item list.
		items = playList.getPlayListData().getItems();
		JsonArray arrays = new JsonArray();
		// Duration and size are always written; position and the string fields are written only
		// when they differ from the defaults (-1 and "").
		for (int i = 0; i < items.size(); i++) {
			JsonObject itemObject = new JsonObject();
			itemObject.addProperty("absolute_url", items.get(i).getAbsoluteUrl());
			itemObject.addProperty("title", items.get(i).getTitle());
			itemObject.addProperty("duration", items.get(i).getDuration());
			itemObject.addProperty("size", items.get(i).getSize());
			if (items.get(i).getMediaStartPlayPosition() != -1) {
				itemObject.addProperty("position", items.get(i).getMediaStartPlayPosition());
			}
			if (!"".equals(items.get(i).getArtist())) {
				itemObject.addProperty("artist", items.get(i).getArtist());
			}
			if (!"".equals(items.get(i).getAlbumName())) {
				itemObject.addProperty("album", items.get(i).getAlbumName());
			}
			if (!"".equals(items.get(i).getThumbnailUrl())) {
				itemObject.addProperty("thumbnail_url", items.get(i).getThumbnailUrl());
			}
			if (!"".equals(items.get(i).getDeviceName())) {
				itemObject.addProperty("device_name", items.get(i).getDeviceName());
			}
			arrays.add(itemObject);
		}
		
		// The array is replaced whole; getPlayList serves this array as "items".
		playList.setItems(arrays);
		
		// Only a reset insert restarts playback from index 0; a plain insert leaves current
		// playback running.
		if(reset){
			playState.setCurrentIndex(-1);
	        playState.setDuration(0);
	        playState.setPosition(0);
	        
	        mediaServer.play(context, 0, playList.getPlayListData().getContentType(), playList.getPlayListData().getItems(), false);
		}
		
		resultObj.addProperty("result", 0);
		resultObj.addProperty("version", playList.getPlayListData().getVersion());
		Result result = new Result(0, resultObj);
		return result;
	}
	
	/**
	 * Returns code 999 with an empty body and no "result" property.
	 */
	public Result notImplemented (Context context, Map<String, String> params, String cmd) {
		JsonObject resultObj = new JsonObject();
        
		Result result = new Result(999, resultObj);
		
		return result;
	}
	
	/**
	 * "result" is written here as the string "0", while the other methods write a number.
	 * "current" comes from PlayerState.
	 */
	public Result getPlayList(Map<String, String> params, String cmd){
		JsonObject resultObj = null;
        
		resultObj = new JsonObject();
		
		resultObj.addProperty("version", playList.getPlayListData().getVersion());
	    resultObj.addProperty("current", playState.getCurrentIndex());
	    resultObj.addProperty("content_type", playList.getPlayListData().getContentType());
	    resultObj.add("items", playList.getItems());
	    resultObj.addProperty("result", String.valueOf(0));

        Result result = new Result(0, resultObj);
		
		return result;
	}
	
	/**
	 * Code 0 with an empty JSON body.
	 */
	public Result emptyResult(Context context, Map<String, String> params, String cmd){
		JsonObject resultObj = new JsonObject();
        
		Result result = new Result(0, resultObj);
		
		return result;
	}
	
	/**
	 * The player is stopped with the stored content type before the items go. The content type
	 * itself is kept. The new version makes any insert that carries the old version fail with 102.
	 */
	public Result clear(Context context, String cmd){
		JsonObject resultObj = new JsonObject();
		
		mediaServer.stop(context, playList.getPlayListData().getContentType());
		
		playList.getPlayListData().getItems().clear();
		playList.setItems(new JsonArray());
		
		playState.setCurrentIndex(-1);
		playState.setDuration(0);
		playState.setPosition(0);
		
		playList.getPlayListData().setVersion(dateFormat.format(new Date()));
		resultObj.addProperty("result", 0);
		resultObj.addProperty("version", playList.getPlayListData().getVersion());
		
		Result result = new Result(0, resultObj);
        return result;
	}
}
