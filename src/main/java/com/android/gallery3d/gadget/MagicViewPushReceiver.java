/*
 * Reads the JSON string in the broadcast's "body" extra, takes its "deviceid" value and starts
 * MagicViewPushService with it under the "deviceId" extra.
 */
package com.android.gallery3d.gadget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicViewPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Log.e("MagicViewPushService", "PushReciever action = " + intent.getAction());
            String body = intent.getStringExtra("body");
            if (body != null) {
                Log.e("MagicViewPushService", "body is ___" + body.toString());
            }

            String deviceId = null;
            try {
                // A missing body leaves deviceId null, as does a body that is not JSON or has no
                // "deviceid" (the JSONException is caught); the service is started in each case.
                JSONObject jsonBody = body == null ? null : new JSONObject(body);
                if (jsonBody != null) {
                    deviceId = jsonBody.getString("deviceid"); // 控制端deviceId
                    Log.e("MagicViewPushService", "PushReciever deviceId = " +  deviceId);
                } else {
                    deviceId = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            // 启动服务管理
            context.startService(new Intent(context, MagicViewPushService.class).putExtras(bundle));
        }
    }

}
