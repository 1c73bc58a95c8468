/*
 * Translates fixed names such as R.string.app_name into resource ids that are found by name at
 * runtime in the context's package.
 */
package com.lenovo.ms.webserver.resource;

import android.content.Context;

public class WebResProxy {
    private  Context context = null;
    private  String packageName = null;
    
    public WebResProxy(Context context) {
       this.context = context;
       this.packageName = context.getPackageName();
    }
    
    /**
     * Only the seven listed names are recognised. Any other name, or a listed resource missing
     * from the package, yields 0, the value getIdentifier uses for not found.
     */
    public int getResourceId(String resName) {
       if ("R.string.app_name".equals(resName)) {
         return context.getResources().getIdentifier("app_name", "string", packageName);
       }
       else if ("R.string.ws_notification_service".equals(resName)) {
         return context.getResources().getIdentifier("ws_notification_service", "string", packageName);
       }
       else if ("R.string.ws_notification_start".equals(resName)) {
         return context.getResources().getIdentifier("ws_notification_start", "string", packageName);
       }
       else if ("R.string.ws_notificationTextView".equals(resName)) {
         return context.getResources().getIdentifier("ws_notificationTextView", "string", packageName);
       }
       else if ("R.string.ws_no_sdcard".equals(resName)) {
         return context.getResources().getIdentifier("ws_no_sdcard", "string", packageName);
       }
       else if ("R.drawable.ws_lenovo_notification".equals(resName)) {
         return context.getResources().getIdentifier("ws_lenovo_notification", "drawable", packageName);
       }
       else if ("R.raw.zip".equals(resName)) {
         return context.getResources().getIdentifier("zip", "raw", packageName);
       }
       return 0;
    }

    /**
     * An id of 0 makes getString throw Resources.NotFoundException, so pass only names that
     * getResourceId knows.
     */
    public String getResourceString(String resName) {
       return context.getString(getResourceId(resName));
    }
}
