/*
 * Turns render-control HTTP requests into calls on PlaybackHandler and the playlist
 * implementation, and writes their results as JSON. GET and POST both go through _doPostAndGet:
 * the path up to its last slash is checked as the URI type, the last path segment becomes the
 * command, and parameters from the request, the URI and the body are gathered into one map. For
 * the form, jsonrequest and text/xml content types, POST bodies are read as a JSON object, and an
 * "items" array is stored as JSON text. processRequestCommand dispatches on the command name and
 * prints the result's body object or its item array. An unsupported path or command produces a
 * one-element JSON array carrying code 106 and the offending text.
 */
package com.lenovo.ms.renderserver;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.lenovo.ms.renderserver.player.PlaybackHandler;
import com.lenovo.ms.renderserver.player.RequestValidator;
import com.lenovo.ms.renderserver.player.Result;
import com.lenovo.ms.renderserver.playlist.PlayListInterfaceImpl;
import com.lenovo.ms.renderserver.util.HttpMethods.Method;
import com.lenovo.ms.webserver.base.BaseServlet;
import com.lenovo.ms.webserver.clip.HttpHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RenderServerServlet extends BaseServlet {

	private static final long serialVersionUID = 3099685652317778203L;
	private static final String TAG = "RenderServerServlet";
 	private final PlaybackHandler playbackHandler;
	/**
	 * Static, so every servlet instance shares the same playlist implementation.
	 */
	private static PlayListInterfaceImpl mPlayListInterfaceImpl = PlayListInterfaceImpl
			.getInstance();

	public RenderServerServlet() {
		super();
		playbackHandler = PlaybackHandler.getInstance();
	}

	/**
	 * Synchronized, so requests on one servlet instance are handled one at a time. The order is:
	 * validate the path, collect parameters, extract the command, validate the command, then
	 * dispatch.
	 */
	private synchronized void _doPostAndGet(HttpServletRequest request,
			HttpServletResponse response, Method method) throws ServletException,
			IOException {
		String requestUrl = request.getRequestURI();
		String requestUrlType = getUriType(requestUrl);

		if (!RequestValidator.isValidPath(requestUrlType)) {
			// unsupported URI type
			returnErrorCode(106, requestUrlType, response);
			return;
		}

		// The "index" request parameter is stored as "current_index". Values parsed later from the
		// URI or the body are put into this map afterwards, so they replace entries with the same
		// key.
		HashMap<String, String> paras = new HashMap<String, String>();
		String value = request.getParameter("value");
		String index = request.getParameter("index");
		String mimeType = request.getParameter("mimeType");

		if (value != null) {
			paras.put("value", value);
		}

		if (index != null) {
			paras.put("current_index", index);
		}

		if (mimeType != null) {
			paras.put("mimeType", mimeType);
		}

		// Stays empty for any method other than GET or POST, and that empty string is what the
		// command validator then receives.
		String requestCommand = "";

		if (Method.GET.equals(method)) {
			requestCommand = getRequestCommand(requestUrl, paras);
		} else if (Method.POST.equals(method)) {
			String value11 = request.getContentType();
			// The servlet API reports -1 when the length is unknown; since -1 is not 0, the body
			// is still parsed in the branches below that check the length.
			long length = request.getContentLength();

			// strip content type parameters such as the charset
			if (value11 != null && value11.indexOf(";") >= 0) {
				// Drops any content-type parameters, e.g. "application/jsonrequest; charset=UTF-8"
				// becomes "application/jsonrequest", so that the comparisons in getPostCommand
				// match.
				value11 = value11.substring(0, value11.indexOf(";"));
			}

			String _body = null;
			// The whole body is read before parsing and is null if reading failed, in which case
			// body parsing is skipped.
			_body = readReqBody(request);

			requestCommand = getPostCommand(requestUrl, _body, length, value11,
					paras);
		}

		if (!RequestValidator.isValidCommand(requestCommand)) {
			// unsupported command
			returnErrorCode(106, requestCommand, response);
			return;
		}

		processRequestCommand(requestCommand, paras, response);
	}

	/**
	 * The form and text/xml types always take the command from the URL. The jsonrequest type does
	 * so only when the content length is not 0, so an empty jsonrequest post yields "". Any other
	 * content type also yields "". In all three accepted cases a non-empty body is read as a JSON
	 * object through the JsonReader overload of parseParameter.
	 */
	private String getPostCommand(String requestUrl, String value,
			long contentLenth, String type, HashMap<String, String> paras)
			throws IOException {

		String requestCommand = "";

		if (TextUtils.isEmpty(requestUrl)) {
			return requestCommand;
		}

		requestUrl = Uri.decode(requestUrl);

		if ("application/x-www-form-urlencoded".trim().equalsIgnoreCase(type)) {
			requestCommand = getRequestCommand(requestUrl, paras);

			if (contentLenth != 0) {
				requestCommand = getRequestCommand(requestUrl, paras);

				if (!TextUtils.isEmpty(value)) {
					StringReader streamReader = new StringReader(value);
					JsonReader reader = new JsonReader(streamReader);
					parseParameter(reader, paras);
				}
			}

		} else if ("application/jsonrequest".trim().equalsIgnoreCase(type)) {

			if (contentLenth != 0) {
				requestCommand = getRequestCommand(requestUrl, paras);

				if (!TextUtils.isEmpty(value)) {
					StringReader streamReader = new StringReader(value);
					JsonReader reader = new JsonReader(streamReader);
					parseParameter(reader, paras);
				}
			}

		} else if ("text/xml".trim().equalsIgnoreCase(type)) {

			requestCommand = getRequestCommand(requestUrl, paras);

			if (!TextUtils.isEmpty(value)) {
				StringReader streamReader = new StringReader(value);
				JsonReader reader = new JsonReader(streamReader);
				parseParameter(reader, paras);
			}

		} else {
			Log.d(TAG, "decodePostCommand Can't support " + type);

		}

		return requestCommand;
	}

	/**
	 * Takes the command from the last path segment, e.g. "/render/play" gives "play". If a "?" is
	 * present, it is turned into "#" and the pieces are split: each piece containing a slash
	 * replaces the command with its tail, and a piece without one becomes the parameter text. For
	 * example, "/render/seek?value=30" gives "seek" and adds value→30.
	 */
	private synchronized String getRequestCommand(String requestUrl,
			HashMap<String, String> paras) {

		String requestCommand = "";

		if (TextUtils.isEmpty(requestUrl)) {
			return requestCommand;
		}
		requestUrl = Uri.decode(requestUrl);
		String travelInfo = "";

		if (requestUrl.contains("?")) {
			requestCommand = "";
			requestUrl = requestUrl.replace("?", "#");
			String[] result = requestUrl.split("#");

			for (int i = 0; i < result.length; i++) {
				if (result[i].contains("/")) {
					requestCommand = result[i].substring(
							result[i].lastIndexOf("/") + 1, result[i].length());
				} else {
					travelInfo = result[i];
				}
			}

		} else {
			requestCommand = requestUrl.substring(
					requestUrl.lastIndexOf("/") + 1, requestUrl.length());
		}

		parseParameter(travelInfo, paras);
		return requestCommand;
	}

	/**
	 * Returns the decoded path up to its last slash, e.g. "/render/play" gives "/render". A
	 * doubled slash before the last segment loses one slash, e.g. "/a/b//c" gives "/a/b/" and then
	 * "/a/b". The path must contain at least one slash.
	 */
	private String getUriType(String requestUrl) {

		String urlType = "";
		if (TextUtils.isEmpty(requestUrl)) {
			return urlType;
		}
		requestUrl = Uri.decode(requestUrl);
		urlType = requestUrl.substring(requestUrl.indexOf("/"),
				requestUrl.lastIndexOf("/"));

		if ((urlType.length() != 0) && (urlType.charAt(urlType.length() - 1) == '/')) {
			urlType = urlType.substring(0, urlType.length() - 1);
		}

		return urlType;
	}

	/**
	 * Reads one flat item object, using nextString for each value; a null reader yields an empty
	 * object.
	 */
	private JsonObject parseItemObject(JsonReader reader) throws IOException {
		if (reader != null) {
			reader.beginObject();
			JsonObject itemObjec = new JsonObject();
			String name = null;

			while (reader.hasNext()) {
				name = reader.nextName();
				String value = reader.nextString();
				itemObjec.addProperty(name, value);
			}

			reader.endObject();
			return itemObjec;
		}

		JsonObject itemObjec = new JsonObject();
		return itemObjec;
	}

	/**
	 * Collects an array of flat objects and stores it as a single JSON string under the given key,
	 * e.g. items → [{"url":"x"}].
	 */
	private void parseItems(JsonReader reader, String name,
			Map<String, String> paras) throws IOException {
		if (reader != null) {
			JsonArray itemsArray = new JsonArray();
			reader.beginArray();

			while (reader.hasNext()) {
				JsonObject item = parseItemObject(reader);
				itemsArray.add(item);
			}

			reader.endArray();
			paras.put(name, itemsArray.toString());
		}
	}

	/**
	 * Splits text such as "a=1&b=2" into a→1 and b→2. A single "a=1" is handled without "&".
	 * Pieces without "=" are skipped, and only the first "=" splits a piece, so "u=x=y" gives
	 * u→"x=y".
	 */
	private void parseParameter(String value, Map<String, String> paras) {

		if ((TextUtils.isEmpty(value)) || (paras == null) || (paras.size() < 0)) {
			return;
		}

		String[] result = new String[0];

		if (value.contains("&")) {
			result = value.split("&");
		} else if (value.contains("=")) {
			paras.put(value.substring(0, value.indexOf("=")),
					value.substring(value.indexOf("=") + 1));
		}

		for (int i = 0; i < result.length; i++) {
			if (result[i].contains("=")) {
				paras.put(
						result[i].substring(0, result[i].indexOf("=")),
						result[i].substring(result[i].indexOf("=") + 1));
			}
		}

	}

	/**
	 * An empty command returns without writing anything. Names are compared ignoring case, and
	 * "delete" and "move" both go to notImplemented. Exceptions are logged and swallowed, so the
	 * client receives only what was written before the failure.
	 */
	private void processRequestCommand(String requestCommand,
			HashMap<String, String> paras, HttpServletResponse response)
			throws ServletException, IOException {
		log("requestCommand is " + requestCommand);

		if (TextUtils.isEmpty(requestCommand)) {
			return;
		}

		// The media type can come from the request parameter, the URI or the body, whichever was
		// put into the map last.
		String mimeType = paras.get("mimeType");

		try {
			Result result = null;

			if ("play".equalsIgnoreCase(requestCommand)) {
				result = playbackHandler.play(context, paras, mimeType);
			} else if (requestCommand.equalsIgnoreCase("resume")) {
				result = playbackHandler.resume(context, mimeType);
			} else if (requestCommand.equalsIgnoreCase("pause")) {
				result = playbackHandler.pause(context, mimeType);
			} else if (requestCommand.equalsIgnoreCase("stop")) {
				result = playbackHandler.stop(context, mimeType);
			} else if (requestCommand.equalsIgnoreCase("status")) {
				result = playbackHandler.status(context, mimeType);
			} else if (requestCommand.equalsIgnoreCase("seek")) {
				result = playbackHandler.seek(context, paras, mimeType);
			} else if (requestCommand.equalsIgnoreCase("volume")) {
				result = playbackHandler.volume(context, paras, mimeType);
			} else if (requestCommand.equalsIgnoreCase("mute")) {
				result = playbackHandler.mute(context, paras, mimeType);
			} else if (requestCommand.equalsIgnoreCase("next")) {
				result = playbackHandler.next(context, true, mimeType);
			} else if (requestCommand.equalsIgnoreCase("previous")) {
				result = playbackHandler.previous(context, true, mimeType);
			} else if (requestCommand.equalsIgnoreCase("get")) {
				result = mPlayListInterfaceImpl.getPlayList(paras, mimeType);
			} else if (requestCommand.equalsIgnoreCase("clear")) {
				result = mPlayListInterfaceImpl.clear(context, mimeType);
			} else if (requestCommand.equalsIgnoreCase("insert")) {
				result = mPlayListInterfaceImpl.insert(context, paras);
			} else if (requestCommand.equalsIgnoreCase("delete")) {
				result = mPlayListInterfaceImpl.notImplemented(context, paras, mimeType);
			} else if (requestCommand.equalsIgnoreCase("move")) {
				result = mPlayListInterfaceImpl.notImplemented(context, paras, mimeType);
			} else if (requestCommand.equalsIgnoreCase("quit")) {
				result = playbackHandler.quitPlaying(context, mimeType);
			} else {
				// Commands that pass the validator but are not listed here still get the 106
				// error.
				returnErrorCode(106, requestCommand, response);
				return;
			}

			// A body object takes precedence over an item array; if the result is null or has
			// neither, the response body stays empty.
			if (result != null) {
				PrintWriter out = response.getWriter();
				JsonObject jo = result.getBody();

				if (null != jo) {
					out.println(new Gson().toJson(jo));
				} else {
					JsonArray ja = result.getItems();
					if (ja != null) {
						out.println(new Gson().toJson(ja));
					}

				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

	}

	/**
	 * Returns null when the request is null or reading the stream throws; the error is logged.
	 */
	private String readReqBody(HttpServletRequest request) {
		String body = null;

		try {
			body = request != null ? HttpHelper.readStreamAsString(request.getInputStream()) : null;
		} catch (Exception e) {
			Log.e(TAG, "Read body input error!", e);
		}

		return body;
	}

	/**
	 * Writes, for example, [{"result":106,"error":"/unknown"}]; no HTTP status is set here, so the
	 * error travels only in the JSON.
	 */
	private void returnErrorCode(int errorCode, String errorMsg,
			HttpServletResponse response) throws IOException {

		JsonObject jo = new JsonObject();
		PrintWriter out = response.getWriter();

		JsonArray jsonArray = new JsonArray();

		jo.addProperty("result", errorCode);
		jo.addProperty("error", errorMsg);
		jsonArray.add(jo);
		out.println(new Gson().toJson(jsonArray));
	}

	@Override
	protected void _doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		_doPostAndGet(req, resp, Method.GET);
	}

	@Override
	protected void _doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		_doPostAndGet(req, resp, Method.POST);
	}

	/**
	 * Expects a top-level JSON object. A key named "items" in any letter case is parsed as an
	 * array of flat objects, and every other value is read with nextString, which accepts only
	 * strings and numbers. Each key replaces an earlier entry with the same key, so body values
	 * win over URI values.
	 */
	public synchronized void parseParameter(JsonReader reader,
			Map<String, String> data) throws IOException {
		if ((reader != null) && (data != null)) {
			reader.beginObject();
			String name = null;

			while (reader.hasNext()) {
				name = reader.nextName();

				if (name.equalsIgnoreCase("items")) {
					Log.v(TAG, "name = \"items\"");
					parseItems(reader, name, data);
				} else {
					String value = reader.nextString();
					data.put(name, value);
				}
			}

			reader.endObject();
		}
	}

}
