/*
 * Parses a JSON push payload into four string fields; keys that are absent leave their field null.
 */
package com.lenovo.ms.push;

import org.json.JSONException;
import org.json.JSONObject;

public class Message
{
	String appid;
	String servicetype;
	String action;
	String body;
	
	public static Message parser(String str)
	{
		Message msg = new Message();
		
		JSONObject json = null;   
		try
		{
			json = new JSONObject(str);   
			if(json.has("appid"))
			{
				msg.appid = json.getString("appid");
			}
			
			if(json.has("servicetype"))
			{
				msg.servicetype = json.getString("servicetype");
			}
			
			if(json.has("action"))
			{
				msg.action = json.getString("action");
			}
			
			// The body must be a JSON object and is kept as its serialized text; a body of any
			// other type throws and makes the whole parse return null, as malformed JSON does.
			if(json.has("body"))
			{
				JSONObject body = json.getJSONObject("body");
				if(body != null)
				{
					msg.body = body.toString();
				}
			}
			
		}
		catch(JSONException e)
		{
			e.printStackTrace();   
			return null;
		}     
		
		return msg;
	}
}
