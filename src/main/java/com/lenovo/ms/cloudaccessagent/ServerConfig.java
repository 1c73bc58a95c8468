/*
 * Static app keys and hosts; UploadTask passes dcfHost to the account service when it fetches
 * upload credentials.
 */
package com.lenovo.ms.cloudaccessagent;

public final class ServerConfig {
	public static String dcfAppKey = "YOUR_UPLOAD_APP_ID";
    public static String dcfHost = "upload.example";
    
    public static String dcdAppKey = "YOUR_CONTENT_APP_ID";
    public static String dcdHost = "content.example";
    
}
