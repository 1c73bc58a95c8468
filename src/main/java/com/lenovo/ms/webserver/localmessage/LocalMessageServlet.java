/*
 * Takes a message over HTTP and hands it to the hosting WebServerService for dispatch. GET and
 * POST both run _doPost. The appid, servicetype, summary, body and type parameters are read; when
 * appid, servicetype or type is missing, error 100 is written and nothing is dispatched. A
 * non-empty request body replaces the body parameter. The values are copied into a MessageEntity
 * and passed to dispatchMessage, and success writes no response body.
 */
package com.lenovo.ms.webserver.localmessage;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.base.MessageEntity;
import com.lenovo.ms.webserver.base.BaseServlet;
import com.lenovo.ms.webserver.cl.ContentLibraryBase;
import com.lenovo.ms.webserver.clip.HttpHelper;
import com.lenovo.ms.webserver.service.WebServerService;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LocalMessageServlet extends BaseServlet {
	private static final long serialVersionUID = 1L;

	private final static String TAG = "LocalMessageServlet";

	/**
	 * Returns null if reading the stream throws; the caller treats null the same as an empty body.
	 */
	private String readReqBody(HttpServletRequest request) {
		String body = null;
		try {
			InputStream in = request.getInputStream();
			body = HttpHelper.readStreamAsString(in);

		} catch (Exception e) {
			Log.e(TAG, "Read body input error!", e);
		}
		return body;
	}

	@Override
	public void _doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// GET is delegated so that both methods accept the same parameters.
		_doPost(request, response);
	}

	@Override
	public void _doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		// The status is 200 even for the invalid-argument case, which reports its error in the
		// body instead.
		response.setStatus(HttpServletResponse.SC_OK);
		MessageParams params = new MessageParams();
		params.appid = request.getParameter("appid");
		params.serviceType = request.getParameter("servicetype");
		params.summary = request.getParameter("summary");
		params.body = request.getParameter("body");
		params.type = request.getParameter("type");

		Log.i(TAG, "appid = " + params.appid);
		Log.i(TAG, "servicetype = " + params.serviceType);
		Log.i(TAG, "summary = " + params.summary);
		Log.i(TAG, "body = " + params.body);
		Log.i(TAG, "type = " + params.type);

		// summary and body are optional; only these three fields are required.
		if (TextUtils.isEmpty(params.appid)
				|| TextUtils.isEmpty(params.serviceType)
				|| TextUtils.isEmpty(params.type)) {
			ContentLibraryBase.writeError(100, "Invalid Argument", response.getWriter());
			return;
		}

		// Read only after validation; a non-empty request body takes priority over the "body"
		// parameter.
		String reqBody = readReqBody(request);
		if (!TextUtils.isEmpty(reqBody)) {
			params.body = reqBody;
		}

		MessageEntity msg = new MessageEntity();
		msg.setAppid(params.appid);
		msg.setServiceType(params.serviceType);
		msg.setSubject(params.summary);
		msg.setBody(params.body);
		msg.setType(params.type);

		((WebServerService) context).dispatchMessage(msg);

	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

	}

	/**
	 * Holds the raw request values before they are copied into the MessageEntity.
	 */
	private class MessageParams {
		String appid;
		String serviceType;
		String summary;
		String body;
		String type;
	}
}
