package com.lenovo.ms.player.playcontrol;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.ms.player.control.UrlUtils;
import com.lenovo.ms.player.media.MediaItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the play-list requests that PlayControl posts to a render server.
 */
final class JsonCreater {

	private JsonCreater() {
	}

	private static JSONArray toArray(int[] indexes) {
		JSONArray array = new JSONArray();
		if (indexes != null) {
			for (int index : indexes) {
				array.put(index);
			}
		}
		return array;
	}

	public static String createPlaylistDelete(String version, int[] indexes) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("version", version);
		body.put("indexes", toArray(indexes));
		return body.toString();
	}

	public static String createPlaylistDeleteBefore(String version, int indexBefore, int[] indexes) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("version", version);
		body.put("index_before", String.valueOf(indexBefore));
		body.put("indexes", toArray(indexes));
		return body.toString();
	}

	/**
	 * The list replaces the remote one (reset) and play starts at the command's position. A local
	 * item is offered through this device's content service (the command's session key) with the
	 * issued token, so the remote player can fetch it; an http item keeps its own URL.
	 */
	public static String createPlaylistInsert(Context context, MediaPlayCommand command, String token) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("version", command.getPlaylistId());
		body.put("reset", "1");
		body.put("index_before", String.valueOf(command.getPosition()));
		body.put("content_type", command.getMediaId());
		JSONArray items = new JSONArray();
		for (MediaItem item : command.getMediaItems()) {
			JSONObject data = new JSONObject();
			String url = item.getAbsoluteURL();
			if (url == null || !url.startsWith("http")) {
				StringBuffer buffer = new StringBuffer(command.getSessionKey());
				buffer.append(item.getFileType()).append("/content?id=").append(UrlUtils.encodeUrl(item.getId()));
				if (!TextUtils.isEmpty(token)) {
					buffer.append("&token=").append(token);
				}
				url = buffer.toString();
			}
			data.put("absolute_url", url);
			data.put("title", item.getTitle());
			data.put("duration", item.getDuration());
			data.put("size", item.getFileSize());
			data.put("position", item.getPlayPosition());
			data.put("artist", item.getArtist());
			data.put("album", item.getAlbumName());
			data.put("thumbnail_url", item.getThumbnailUrl());
			data.put("device_name", item.getDeviceName());
			items.put(data);
		}
		body.put("items", items);
		return body.toString();
	}
}
