package com.lenovo.ms.player.playcontrol;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonValues {
	
	public static Object getJsonValue(JSONObject jsonObject, String key, String valueType){
		// Returns "" when the object is null, the key is absent, the type code is not "S", "I" or
		// "L", or conversion fails. Otherwise it returns a String, Integer or Long, which the
		// caller casts according to the code.
		Object value = "";
		if(null == jsonObject){
			return value;
		}
	    try {
			if(jsonObject.has(key)){
			    // 获取到JSONObject中键为key的值，为String类型
			    if("S".equals(valueType)){
			        value = jsonObject.getString(key);
			    }
			    // 获取到JSONObject中键为key的值，为int类型     
			    else if("I".equals(valueType)){
			    	value = jsonObject.getInt(key);
			    }
			    // 获取到JSONObject中键为key的值，为long类型
			    else if("L".equals(valueType)){
			    	value = jsonObject.getLong(key);
			    }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return value;
	}
}
