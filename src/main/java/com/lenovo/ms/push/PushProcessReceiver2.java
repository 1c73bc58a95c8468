/*
 * Handles broadcasts the same way as PushProcessReceiver, differing only in its first log line:
 * ticket results, push messages under the device sid, connectivity changes and user status
 * broadcasts each become a start command for PushProcessService.
 */
package com.lenovo.ms.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class PushProcessReceiver2 extends BroadcastReceiver
{
	private final String TAG = "PushProcessAgent";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.i(TAG, "PushProcessReceiver2");
		String action = intent.getAction();
		
		Log.i(TAG, action);
		
		if (action.equals(Constants.PUSHRECEIVER))
		{
			Intent i = new Intent(context, PushProcessService.class);
			i.setAction(Constants.ACTION_UPDATE_PT);
			
			String result = intent.getStringExtra("result");
			String pt = intent.getStringExtra("push_ticket");
			String expired = intent.getStringExtra("expired");
       	 	
			Log.i(TAG, "result: " + result + " expired: " + expired);
			
			// The service starts only if both ticket and expiry are present; an empty one drops
			// the whole result, and result itself is forwarded unchecked.
			i.putExtra("result", result);
			i.putExtra("push_ticket", pt);
			i.putExtra("expired", expired);
			if(!TextUtils.isEmpty(expired) && !TextUtils.isEmpty(pt))
			{
				context.startService(i);
			}  	 
        }
		else if(action.equals(Constants.DEVICE_SID)) 
		{
			Log.i(TAG, Constants.DEVICE_SID);
			
			// The message text is read from body and forwarded under the message extra, even when
			// null.
			String message = intent.getStringExtra("body");
			Log.i(TAG, "Receive Push " + message + System.currentTimeMillis());
			Log.i(TAG, String.valueOf(message));
			Intent i = new Intent(context, PushProcessService.class);
			i.setAction(Constants.ACTION_MESSAGE);
			i.putExtra("message", message);
			context.startService(i);
		} else if (action.equals(Constants.CONNECTIVITY_CHANGE)) 
		{
			// Connectivity changes, like status "2" below, trigger a re-upload of whatever ticket
			// the service has stored.
			Intent i = new Intent(context, PushProcessService.class);
			i.setAction(Constants.ACTION_UPLOAD_PT);
			context.startService(i);
		} else if (action.equals(Constants.LENOVOUSER_STATUS)) 
		{
			String extra = intent.getExtras().getString("status");
			if ("2".equals(extra)) 
			{
				Intent i = new Intent(context, PushProcessService.class);
				i.setAction(Constants.ACTION_UPLOAD_PT);
				context.startService(i);
			}
		}
	}
}
