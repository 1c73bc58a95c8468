/*
 * Broadcast receiver that forwards the body extra of each received intent to DownloadService,
 * starting it with action magicsend_receivepush. The incoming action is only logged, so every
 * broadcast routed here is forwarded the same way. A null intent is ignored, while a missing body
 * is forwarded as null.
 */
package com.lenovo.ms.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MessageReciever extends BroadcastReceiver
{

    public MessageReciever()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
            return;
        String action = intent.getAction();
        String body = intent.getStringExtra("body");
        Log.i("Download", (new StringBuilder("MessageReciever action = ")).append(action).toString());
        Log.i("Download", (new StringBuilder("MessageReciever body = ")).append(body).toString());
        Intent serviceIntent = new Intent(context, com.lenovo.ms.download.DownloadService.class);
        serviceIntent.putExtra("body", body);
        serviceIntent.setAction("magicsend_receivepush");
        context.startService(serviceIntent);
    }
}
