/*
 * Reads one value from a JSONObject by a one-letter type code: "S" string, "I" int, "L" long. A
 * missing key, any other code, or a value that cannot be converted yields null, with the
 * conversion error printed.
 */
package com.lenovo.ms.backup.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取Json相应的操作
 * 
 */
public class JsonValueReader {

	/**
	 * 获取Json中相应的值
	 * 
	 * @param jsonObject
	 *            Json对象
	 * @param key
	 *            键
	 * @param type
	 *            返回的值Java类型
	 */
	public static Object getJsonValue(JSONObject jsonObject, String key,
			String type) {
		Object value = null;
		try {
			if (jsonObject.has(key)) {
				if ("S".equals(type)) {
					value = jsonObject.getString(key);
				} else if ("I".equals(type)) {
					value = jsonObject.getInt(key);
				} else if ("L".equals(type)) {
					value = jsonObject.getLong(key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

}
