/*
 * Reports whether a JSON reply's integer "result" equals 0; a missing field, any other value or
 * unparseable text gives false.
 */
package com.lenovo.ms.deviceserver.devicediscovery.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {

	public static boolean isSuccess(String content) {
		try {
			JSONObject json = new JSONObject(content);

			if (json.has("result")) {
				final int result = json.getInt("result");
				if (result == 0) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

}
