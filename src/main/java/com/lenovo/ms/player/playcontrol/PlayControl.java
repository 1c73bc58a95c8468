/*
 * Sends playback and playlist commands over HTTP to a player service rooted at baseUrl, and copies
 * each JSON reply into one shared MediaPlayResult. Each public command builds its URL from baseUrl
 * plus a path and adds the token as a query parameter when one is set. It then sends the request
 * through the HttpRequester instance and treats a "result" value of "0" as success. Replies are
 * read through JsonValues. The outcome, error code and parsed fields are written into the
 * MediaPlayResult given to the constructor, which every call overwrites in place. insertItem
 * relies on getStatus to refresh the playlist version before its single retry.
 */
package com.lenovo.ms.player.playcontrol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.player.control.PlayerException;
import com.lenovo.ms.player.media.MediaItem;
import com.lenovo.ms.player.playcontrol.HttpRequester.HttpMethod;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayControl {

  /**
   * Every command goes through this client's requestJson, either directly or through
   * requestWithRetry.
   */
  private final HttpRequester apiClient;
  /**
   * Paths such as "status" are appended with no separator, so baseUrl has to end with the path
   * separator itself.
   */
  private final String baseUrl;
  /**
   * Output for every command; fields are set by the parsers and command methods and never cleared,
   * so values from an earlier call stay until overwritten.
   */
  private final MediaPlayResult result;
  /**
   * Only insertItem reads this, passing it to JsonCreater.createPlaylistInsert.
   */
  private String userId = null;
  /**
   * When non-null, this is sent as the "token" query parameter on every request; when null,
   * requests go out without it.
   */
  private String token = null;
  
  /**
   * magicId becomes the token and lenovoId the user id; result is kept by reference and filled in
   * by every later call.
   */
  public PlayControl(Context context, String baseUrl,String magicId,String lenovoId,MediaPlayResult result){
      this.baseUrl = baseUrl;
      this.apiClient = HttpRequester.getInstance(context);
      this.token = magicId;
      this.userId = lenovoId;
      this.result = result;
  }

  /**
   * Tries the request up to retryCount times, retrying only on SocketException; any other
   * exception propagates at once. With retryCount 2 and two socket failures the count goes 2, 1, 0
   * and null is returned. The same null comes back for a null url or a retryCount of zero or less.
   */
  private JSONObject requestWithRetry(int retryCount,String url, List<BasicNameValuePair> params,String data,HttpMethod httpMethod )throws ClientProtocolException,PlayerException, IOException, JSONException
  {
	  JSONObject response=null;
	  if(url!=null){
		  while(retryCount>0){
			    try{
			    	response = apiClient.requestJson(url,  params, data, httpMethod);
			    	// Zeroing the count ends the loop after the first reply, even if that reply is
			    	// null.
			    	retryCount=0;
			    }catch (SocketException e) {
			    	retryCount--;
				}
		  }
	  }
	  return response;
  }
  
  /**
   * Fills result from a playlist reply: version goes into title, current into status, and "items"
   * into a MediaItem list. Returns false only for null input; a missing "items" array makes
   * getJSONArray throw JSONException to the caller.
   */
  private boolean parsePlaylist(JSONObject jsonData) throws JSONException{
      boolean ret= false;
	  if(jsonData != null){
		  Object versionValue = JsonValues.getJsonValue(jsonData, "version", "S");
		  result.setTitle(String.valueOf(versionValue));
		  Object currentValue =  JsonValues.getJsonValue(jsonData, "current", "S");
		  result.setStatus(String.valueOf(currentValue));
		   JSONArray items = jsonData.getJSONArray("items");
		   if(items != null){
			   List<MediaItem> list = new ArrayList<MediaItem>();
			   // content_type is read once from the top level and applied to every item as its
			   // file type.
			   Object contentTypeValue = JsonValues.getJsonValue(jsonData, "content_type", "S");
			   String contentTypeString = String.valueOf(contentTypeValue);
			   for(int i=0, size=items.length(); i<size; i++){
				   JSONObject idata = items.getJSONObject(i);
				   MediaItem mi = new MediaItem();
				   // Fields are set in this order, and a missing key stops the remaining setters.
				   // For example, an item without "duration" keeps its URL, title, type, size and
				   // thumbnail but leaves duration, album and artist unset.
				   try {
					   mi.setAbsoluteURL(idata.getString("absolute_url"));
					   mi.setTitle(idata.getString("title"));
					   mi.setFileType(contentTypeString);
					   mi.setFileSize(idata.getLong("size"));
					   mi.setThumbnailUrl(idata.getString("thumbnail_url"));
					   mi.setDuration(idata.getInt("duration"));
					   mi.setAlbumName(idata.getString("album_name"));
					   mi.setArtist(idata.getString("artist"));
				   } catch (JSONException e) {
					   Log.e("DCPortalLog", e.toString(),e);
				   }
				   
				   // Items are added even when parsing stopped partway, so the list length matches
				   // the array length whenever the method returns normally.
				   list.add(mi);
				}
			   result.setMediaItems(list);
			   ret= true;
		   }
	  }
    return ret;
  }
  /**
   * Copies the status reply into result through setters named for other fields. state goes to
   * state, playlist_version to title, current_index to status, volume to artist, mute to progress,
   * duration to playUrl and position to message. insertItem depends on this mapping when it reads
   * the version back through getTitle.
   */
  private boolean parseStatus(JSONObject jsonData) {
      boolean result0 = false;
      if (jsonData == null) {
          return result0;
      }
      Object playState = JsonValues.getJsonValue(jsonData, "state", "S");
      // If getJsonValue yields null, String.valueOf turns it into the text "null", not an empty
      // string.
      String playStateStr = String.valueOf(playState);
      result.setState(playStateStr);
      Object playlist_version = JsonValues.getJsonValue(jsonData, "playlist_version", "S");
      String playlist_version_str = String.valueOf(playlist_version);
      result.setTitle(playlist_version_str);
      Object current_index = JsonValues.getJsonValue(jsonData, "current_index", "S");
      String current_index_str = String.valueOf(current_index);
      result.setStatus(current_index_str);
      Object volume = JsonValues.getJsonValue(jsonData, "volume", "S");
      String volume_str = String.valueOf(volume);
      result.setArtist(volume_str);
      Object mute = JsonValues.getJsonValue(jsonData, "mute", "S");
      String mute_str = String.valueOf(mute);
      // A blank mute value maps to progress 0; otherwise the value must parse as an int. For
      // example, "1" gives 1, while text such as "null" or "true" makes Integer.valueOf throw
      // NumberFormatException, which is neither declared nor caught here.
      if (isBlank(mute_str)) {
          result.setProgress(0);
      } else {
          result.setProgress(Integer.valueOf(mute_str));
      }
      Object duration = JsonValues.getJsonValue(jsonData, "duration", "S");
      String duration_str = String.valueOf(duration);
      result.setPlayUrl(duration_str);
      Object position = JsonValues.getJsonValue(jsonData, "position", "S");
      String position_str = String.valueOf(position);
      result.setMessage(position_str);
      result0 = true;
      return result0;
  }
  /**
   * Records any non-empty result code as the error detail, including "0", so after a successful
   * call that runs this the error detail holds "0". The cast expects getJsonValue to return a
   * String for the "S" type.
   */
  private void checkResult(JSONObject jsonData) {
      if (jsonData != null) {
          String result0 = (String) JsonValues.getJsonValue(jsonData, "result", "S");
          if (!TextUtils.isEmpty(result0)) {
              result.setErrorDetail(result0);
          }
      }
  }

  /**
   * True for null or empty text; whitespace-only text counts as not blank.
   */
  private boolean isBlank(String string) {
      return (TextUtils.isEmpty(string) || "".equals(string));
  }

  /**
   * Sends a single GET with no retry. On "0" the new playlist version from the reply goes into
   * title; otherwise the code goes into error detail.
   */
  public boolean clearPlaylist() throws ClientProtocolException,PlayerException, IOException, JSONException {
	    boolean isSuccessful = false;
		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("playlist/clear");
		if (this.token != null) {
			url.append('?').append("token").append('=').append(this.token);
		}
		
		JSONObject object = apiClient.requestJson(url.toString(), null, null,HttpMethod.GET);
		
		checkResult(object);
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			Object versionValue = JsonValues.getJsonValue(object, "version", "S");
			result.setTitle(String.valueOf(versionValue));
		} else {
		   result.setErrorDetail(retultCode);
		}
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

  	/**
  	 * For a null command, returns false with no request and no change to result. Otherwise posts
  	 * the playlist id and indexes, and on "0" stores the new version in title.
  	 */
  	public boolean deleteItem(MediaPlayCommand mediaPlay) throws ClientProtocolException,PlayerException, IOException, JSONException {
		boolean isSuccessful = false;
		if(mediaPlay == null){
			return isSuccessful;
		}
		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("playlist/delete");
		if (this.token != null) {
			url.append('?').append("token").append('=').append(this.token);
		}
			
		final String requestData = JsonCreater.createPlaylistDelete(mediaPlay.getPlaylistId(), mediaPlay.getIndexes());
		JSONObject object = apiClient.requestJson(url.toString(), null, requestData,HttpMethod.POST);
		
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		checkResult(object);
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			Object versionValue = JsonValues.getJsonValue(object, "version", "S");
			result.setTitle(String.valueOf(versionValue));
		} else {
            result.setErrorDetail(retultCode);
		}
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	/**
	 * Posts an insert built from the command, the context and userId, with up to two attempts on
	 * socket errors. Unlike most commands it never calls checkResult, so a failure code is not
	 * copied into error detail here.
	 */
	public boolean insertItem(MediaPlayCommand mediaPlay, Context mContext) throws ClientProtocolException,PlayerException, IOException, JSONException {
		boolean isSuccessful = false;
		if(mediaPlay == null){
			return isSuccessful;
		}
		StringBuffer urlB = new StringBuffer(this.baseUrl);
		urlB.append("playlist/insert");
		if (this.token != null) {
			urlB.append('?').append("token").append('=').append(this.token);
		}
		String requestData = JsonCreater.createPlaylistInsert(mContext, mediaPlay, this.userId);
		JSONObject object = requestWithRetry(2,urlB.toString(), null, requestData, HttpMethod.POST);

		Object result_value = JsonValues.getJsonValue(object, "result", "S");
		String statusCode = (String) result_value;

		if ("0".equals(statusCode)) {
			Object versionValue = JsonValues.getJsonValue(object, "version", "S");
			result.setTitle(String.valueOf(versionValue));
			isSuccessful = true;
			
		// on code 102 refresh the status and retry the insert once
		} else if ("102".equals(statusCode)) {
			// getStatus overwrites result fields, including title with the service's
			// playlist_version; its own setFinished is replaced by the one at the end of this
			// method.
			getStatus();
			// The refreshed version becomes the command's playlist id so the rebuilt request
			// carries it; if getStatus failed, title keeps its earlier value and the retry uses
			// that.
			mediaPlay.setPlaylistId(result.getTitle());
			String requestData_new = JsonCreater.createPlaylistInsert(mContext, mediaPlay, this.userId);
			JSONObject object_new = requestWithRetry(2,urlB.toString(), null, requestData_new, HttpMethod.POST);

			// A second failure, including another 102, ends with false; there is no further retry.
			String retultCode = (String) JsonValues.getJsonValue(object_new, "result","S");
			
			if ("0".equals(retultCode)) {
				Object versionValue = JsonValues.getJsonValue(object_new, "version", "S");
				result.setTitle(String.valueOf(versionValue));
				isSuccessful = true;
			} else {
				isSuccessful = false;
			}
		} else {
			isSuccessful = false;
		}
		
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	public boolean seek(String location) throws ClientProtocolException,PlayerException, IOException, JSONException {
		boolean isSuccessful = false;

		StringBuffer url = new StringBuffer(this.baseUrl);
		// The location fills the value parameter, so the token, when present, follows with '&'
		// instead of '?'.
		url.append("seek").append('?').append("value").append('=').append(location);
		if (this.token != null) {
			url.append('&').append("token").append('=').append(this.token);
		}

		JSONObject object = apiClient.requestJson(url.toString(), null, null, HttpMethod.POST);
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		checkResult(object);
		if ("0".equals(retultCode)) {
			isSuccessful = true;
		} else {
            result.setErrorDetail(retultCode);
		}
		
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	/**
	 * Fetches with up to two attempts on socket errors; parsePlaylist runs only on "0" and its
	 * return value is ignored. If the reply lacks "items", the JSONException escapes after
	 * isSuccessful is set but before setFinished runs, so finished is not updated.
	 */
	public boolean getPlaylist() throws ClientProtocolException, PlayerException, IOException,
	JSONException {
		boolean isSuccessful = false;
		StringBuffer url = new StringBuffer(this.baseUrl);
		
		url.append("playlist/get");
		if (this.token != null) {
			url.append('?').append("token").append('=').append(this.token);
		}
        
		JSONObject object = requestWithRetry(2, url.toString(), null, null, HttpMethod.GET);
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		checkResult(object);
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			parsePlaylist(object);
		} else {
            result.setErrorDetail(retultCode);
		}
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	/**
	 * Posts the playlist id, target position and indexes built by
	 * JsonCreater.createPlaylistDeleteBefore; on "0" the new version goes into title.
	 */
	public boolean moveItem(MediaPlayCommand mediaPlay) throws ClientProtocolException,PlayerException, IOException, JSONException {
		boolean isSuccessful = false;
		if(mediaPlay == null){
			return isSuccessful;
		}
		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("playlist/move");
		if (this.token != null) {
			url.append('?').append("token").append('=').append(this.token);
		}
			
		final String requestData = JsonCreater.createPlaylistDeleteBefore(mediaPlay.getPlaylistId(), mediaPlay.getPosition(),mediaPlay.getIndexes());
		JSONObject object = apiClient.requestJson(url.toString(), null, requestData,HttpMethod.POST);
		
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		checkResult(object);
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			Object versionValue = JsonValues.getJsonValue(object, "version", "S");
			result.setTitle(String.valueOf(versionValue));
		} else {
            result.setErrorDetail(retultCode);
		}
		
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	/**
	 * On success, the mute value echoed in the reply becomes progress, not the argument, using the
	 * same blank-to-0 rule and Integer.valueOf parse as parseStatus. checkResult is not called
	 * here.
	 */
	public boolean setMute(String mute) throws ClientProtocolException,PlayerException, IOException, JSONException {
		boolean isSuccessful = false;

		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("mute").append('?').append("value").append('=').append(mute);
		if (this.token != null) {
			url.append('&').append("token").append('=').append(this.token);
		}

		JSONObject object = apiClient.requestJson(url.toString(), null, null, HttpMethod.POST);
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			String volume_str = String.valueOf(JsonValues.getJsonValue(object, "mute", "S"));
   			if (isBlank(volume_str)) {
   				result.setProgress(0);
   			} else {
   				result.setProgress(Integer.valueOf(volume_str));
   			}
		} else {
            result.setErrorDetail(retultCode);
		}
		
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	/**
	 * Single GET with no retry; on "0" parseStatus rewrites the result fields, and error detail is
	 * set only on failure.
	 */
	public boolean getStatus() throws ClientProtocolException,PlayerException, IOException, JSONException {
		boolean isSuccessful = false;
		
		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("status");
		if (this.token != null) {
			url.append('?').append("token").append('=').append(this.token);
		}
		
		JSONObject object = apiClient.requestJson(url.toString(), null, null, HttpMethod.GET);
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			parseStatus(object);
		} else {
            result.setErrorDetail(retultCode);
		}
		
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	/**
	 * Only the result code is read; the new volume is not stored in result.
	 */
	public boolean setVolume(String volume) throws ClientProtocolException,PlayerException, IOException, JSONException {
		boolean isSuccessful = false;

		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("volume").append('?').append("value").append('=').append(volume);
		if (this.token != null) {
			url.append('&').append("token").append('=').append(this.token);
		}
		
		JSONObject object = apiClient.requestJson(url.toString(), null, null, HttpMethod.POST);
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		checkResult(object);
		if ("0".equals(retultCode)) {
			isSuccessful = true;
		} else {
            result.setErrorDetail(retultCode);
		}
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	/**
	 * On success the state is set locally to "paused" rather than read from the reply.
	 */
	public boolean pause() throws ClientProtocolException,PlayerException, IOException, JSONException {
		boolean isSuccessful = false;
		
		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("pause");
		if (this.token != null) {
			url.append('?').append("token").append('=').append(this.token);
		}
		
		JSONObject object = apiClient.requestJson(url.toString(), null, null, HttpMethod.POST);
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		checkResult(object);
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			result.setState("paused");
		} else {
            result.setErrorDetail(retultCode);
		}
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	/**
	 * index is placed in the query as given; on success the local state becomes "playing".
	 */
	public boolean play(String index) throws ClientProtocolException,PlayerException, IOException, JSONException{
		boolean isSuccessful = false;

		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("play").append('?').append("index").append('=').append(index);
		if (this.token != null) {
			url.append('&').append("token").append('=').append(this.token);
		}
		
		JSONObject object = apiClient.requestJson(url.toString(), null, null, HttpMethod.POST);
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		checkResult(object);
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			result.setState("playing");
		} else {
            result.setErrorDetail(retultCode);
		}
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	/**
	 * Success sets the state to "playing" without reading the reply's state; previous and resume
	 * below do the same.
	 */
	public boolean next() throws ClientProtocolException,PlayerException, IOException, JSONException {
		boolean isSuccessful = false;

		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("next");
		if (this.token != null) {
			url.append('?').append("token").append('=').append(this.token);
		}
		
		JSONObject object = apiClient.requestJson(url.toString(), null, null, HttpMethod.POST);
		
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		checkResult(object);
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			result.setState("playing");
		} else {
            result.setErrorDetail(retultCode);
		}
		
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	public boolean previous() throws ClientProtocolException,PlayerException, IOException, JSONException {
		boolean isSuccessful = false;

		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("previous");
		if (this.token != null) {
			url.append('?').append("token").append('=').append(this.token);
		}
		
		JSONObject object = apiClient.requestJson(url.toString(), null, null, HttpMethod.POST);
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		checkResult(object);
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			result.setState("playing");
		} else {
            result.setErrorDetail(retultCode);
		}
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	public boolean resume() throws ClientProtocolException,PlayerException, IOException, JSONException {
		boolean isSuccessful = false;

		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("resume");
		if (this.token != null) {
			url.append('?').append("token").append('=').append(this.token);
		}
		
		JSONObject object = apiClient.requestJson(url.toString(), null, null, HttpMethod.POST);
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		checkResult(object);
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			result.setState("playing");
		} else {
            result.setErrorDetail(retultCode);
		}
		
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

	/**
	 * On success the state becomes "stopped"; any other code is left in error detail and finished
	 * is set to false.
	 */
	public boolean stop() throws ClientProtocolException, PlayerException, IOException, JSONException {
		boolean isSuccessful = false;

		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("stop");
		if (this.token != null) {
			url.append('?').append("token").append('=').append(this.token);
		}
		
		JSONObject object = apiClient.requestJson(url.toString(), null, null, HttpMethod.POST);
		String retultCode = (String) JsonValues.getJsonValue(object, "result","S");
		checkResult(object);
		if ("0".equals(retultCode)) {
			isSuccessful = true;
			result.setState("stopped");
		} else {
            result.setErrorDetail(retultCode);
		}
		result.setFinished(isSuccessful);
		return isSuccessful;
	}

}
