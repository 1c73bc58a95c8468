/*
 * Turns broadcasts into start requests for CheckoutService. Each recognised action builds an
 * explicit intent for that service, sometimes giving it an action of its own, and passes it to
 * startService. A null intent or an unknown action does nothing.
 */
package com.lenovo.ms.deviceserver.devicediscovery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lenovo.ms.deviceserver.devicediscovery.method.cloud.CheckoutService;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceUtility;

public class CheckoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        // For the user-status broadcast only the "status" extra matters: "2" asks the service to
        // fetch a token, "1" asks it to check out, and any other value, including a missing extra,
        // starts nothing.
        if ("android.intent.action.LENOVOUSER_STATUS".equals(action)) {
            if ("2".equals(intent.getStringExtra("status"))) {
                Intent service = new Intent(context, CheckoutService.class);
                service.setAction("com.lenovo.leos.dc.devicediscover.FETCHTOKEN");
                context.startService(service);
            } else if ("1".equals(intent.getStringExtra("status"))) {
                Intent service = new Intent(context, CheckoutService.class);
                service.setAction("com.lenovo.leos.dc.devicediscover.CHECKOUT");
                context.startService(service);
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Boot, and the explicit start action below, launch the service with no action set, so
            // CheckoutService decides what work to do.
            context.startService(new Intent(context, CheckoutService.class));
        } else if ("com.lenovo.leos.dc.devicediscover.STARTCHECKOUTSERIVE".equals(action)) {
            context.startService(new Intent(context, CheckoutService.class));
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // A connectivity change asks for a token fetch only when DeviceUtility reports a
            // non-null network type.
            String type = DeviceUtility.getNetworkType(context);
            if (null != type) {
                Intent service = new Intent(context, CheckoutService.class);
                service.setAction("com.lenovo.leos.dc.devicediscover.FETCHTOKEN");
                context.startService(service);
            }
        }

    }
}
