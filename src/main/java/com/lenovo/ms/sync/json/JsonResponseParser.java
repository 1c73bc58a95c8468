/*
 * Reads values out of server JSON replies. parseResult takes the integer result code from a reply
 * string, and getJsonValue reads one field as a string, int or long, chosen by a one-letter code.
 * Both print and swallow JSONException instead of throwing.
 */
package com.lenovo.ms.sync.json;

import com.lenovo.ms.sync.utility.IntHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser {

  /**
   * 解析result值
   * 
   * @param jsonStr json串
   * @return IntHolder对象
   */
  public static IntHolder parseResult(String jsonStr) {
    // If the text is not valid JSON or has no integer result, the holder is returned exactly as
    // constructed.
    IntHolder intHolder = new IntHolder();
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(jsonStr);
      // For example, {"result":3} yields a holder whose value is 3.
      intHolder.setValue(jsonObj.getInt("result"));
      if (jsonObj.getInt("result") != 0) {
        intHolder.setValue(jsonObj.getInt("result"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return intHolder;
  }

  /**
   * 解析json串中字段
   * 
   * @param jsonObj JSONObject对象
   * @param name 键值
   * @param field 数值类型
   * @return 字段值
   */
  public static Object getJsonValue(JSONObject jsonObj, String name, String field) {
    Object objValue = null;
    try {
      if (jsonObj.has(name)) {
        // "S", "I" and "L" pick getString, getInt and getLong. A missing name, any other code, or
        // a value that cannot be converted leaves null. For example, {"n":"12"} read with "I"
        // gives 12, because getInt coerces numeric strings.
        if ("S".equals(field)) {
          objValue = jsonObj.getString(name);
        } else if ("I".equals(field)) {
          objValue = jsonObj.getInt(name);
        } else if ("L".equals(field)) {
          objValue = jsonObj.getLong(name);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return objValue;
  }
}
