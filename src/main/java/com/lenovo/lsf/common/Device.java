/*
 * Gathers device and environment facts as strings, each from a static method taking a Context.
 * Most methods read a Build field or a system service directly. getDeviceId and getDeviceidType
 * first read a device.cfg file in a fixed package's data directory and otherwise fall back to a
 * hardware chain of IMEI, then serial number, then Wi-Fi MAC address. Both results are cached in
 * static fields, so the first non-null answer is kept for the life of the process. The two
 * hardware helpers walk the same checks in the same order, so an id and its type label describe
 * the same source.
 */
package com.lenovo.lsf.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class Device {
    /**
     * Cached result of getDeviceId; it stays null when every source returned null, and the id is
     * then recomputed on the next call.
     */
    private static String deviceID = null;

    /**
     * Cached result of getDeviceidType, filled separately from deviceID, so each is read from
     * device.cfg at its own first call.
     */
    private static String deviceType = null;

    public static String getAndroidId( Context context)
    {
        /** Returns Settings.Secure.ANDROID_ID */
        return Settings.Secure.getString(context.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
    }


    public static String getAppstoreVersion(Context context)
    {
        // Stays "unknown" when the app-store package is not installed, because any lookup
        // exception is swallowed.
        String res="unknown";
        try
        {
            res = context.getPackageManager().getPackageInfo("com.lenovo.leos.appstore", 0).versionName;
        }
        catch (Exception e)
        {

        }
        return res;
    }

    public static String getBrand(Context context)
    {
        return android.os.Build.BRAND;
    }


    public static String getCategory(Context context)
    {
        return "unknown";
    }



    /**
     * Reads the value after '=' on the first line of device.cfg, e.g. "imei=ABC" gives "ABC". If
     * the package or file is missing, the file is empty, or the line has no '=', getHardwareDeviceId is
     * used instead.
     */
    public static String getDeviceId(Context context)
    {
        if (deviceID != null) {
            return deviceID;
        }
        Reader reader = null;
        try {

            PackageManager pm = context.getPackageManager();

            // The file is looked up in another package's data directory; if that package is
            // missing, the exception lands in the catch and the hardware id is used.
            ApplicationInfo ai = pm.getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA);
            File cfgFile = new File(new StringBuilder(String.valueOf(ai.dataDir)).append("/files/device.cfg").toString());
            if(!cfgFile.exists())
                {
                deviceID = getHardwareDeviceId(context);
                return deviceID;
                }
            // device.cfg holds "type=id" on its first line
            reader = new BufferedReader(new FileReader(cfgFile));
            String line = ((BufferedReader)reader).readLine();
            // Only the second '='-separated field is kept: "sn=AB=C" gives "AB". A line like
            // "imei=" splits into one part, so indexing throws and the hardware fallback runs.
            line = line.split("=")[1];
            
            deviceID = line;
            return deviceID;
        } catch (Exception e) {
        }
        finally {
            try {
                if(reader!=null){
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        // Reached only after an exception in the try block; the finally has already closed the
        // reader.
        deviceID = getHardwareDeviceId(context);

        return deviceID;
    }
    
    /**
     * Order: IMEI first, then the serial number on matching manufacturers unless it is null or
     * "unknown", then the MAC address. getHardwareDeviceidType must follow the same order so the id and
     * its type agree.
     */
    private static String getHardwareDeviceId(Context context){
        String deviceid = null;
        deviceid = getIMEI(context);
        if (deviceid == null) {
            // Build.MANUFACTURER is lower-cased before the substring check, so the match ignores
            // case.
            String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
            if ((manufacturer != null)
                    && ((manufacturer != null) && (manufacturer
                            .toLowerCase().indexOf("lenovo") >= 0))) {
                deviceid = getSerialNumber(context);
                if ((deviceid != null)
                        && (!deviceid.equalsIgnoreCase("unknown"))) {
                    return deviceid;
                }
            }
            // Taken when the manufacturer does not match or the serial is null or "unknown"; the
            // result is null if WifiManager reports no connection info.
            deviceid = getMacAddr(context);
        }

        return deviceid;
    }

    public static String getDeviceidType(Context context) {
        if (deviceType != null)
            return deviceType;
        Reader reader = null;
        try {
            PackageManager pm = context.getPackageManager();

            ApplicationInfo ai = pm.getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA);
            File cfgFile = new File(new StringBuilder(String.valueOf(ai.dataDir)).append("/files/device.cfg").toString());
            if(!cfgFile.exists())
            {
                deviceType = getHardwareDeviceidType(context);
                return deviceType;
            }
            reader = new BufferedReader(new FileReader(cfgFile));
            String line = ((BufferedReader)reader).readLine();
            String[] parts = line.split("=");
            // With "imei=A" the parts are {"imei","A"} and the type is "imei". A line with no
            // value, such as "imei=", splits to one part and falls back to the hardware type,
            // matching getDeviceId's fallback for the same line.
            line = parts.length > 1 ? parts[0] : getHardwareDeviceidType(context);
            deviceType = line;
            return deviceType;
        } catch (Exception e) {
        }finally{
            try {
                if(reader!=null){
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        deviceType = getHardwareDeviceidType(context);
        return deviceType;
    }
    
    private static String getHardwareDeviceidType(Context context){
        // Never returns null: an IMEI gives "imei", a matching manufacturer with a usable serial
        // gives "sn", and everything else gives "mac", even when the MAC address itself is null.
        String deviceidType = "";
        String deviceid = null;
        deviceid = getIMEI(context);
        if (deviceid != null) {
            deviceidType = "imei";
            return deviceidType;
        }
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        if ((manufacturer != null)
                && ((manufacturer != null) && (manufacturer
                        .toLowerCase().indexOf("lenovo") >= 0))) {
            deviceid = getSerialNumber(context);
            if ((deviceid != null)
                    && (!deviceid.equalsIgnoreCase("unknown"))) {
                deviceidType = "sn";
                return deviceidType;
            }
        }

        deviceidType = "mac";
        return deviceidType;
    }

    public static String getFamily(Context context)
    {
        return "unknown";
    }

    public static String getFirmwareVersion(Context context)
    {
        // Joins model, build fingerprint and radio version with underscores, as
        // MODEL_FINGERPRINT_RADIO.
        String firmversion = Build.MODEL;
        firmversion = firmversion + "_";
        firmversion = firmversion + Build.FINGERPRINT;
        firmversion = firmversion + "_";
        firmversion = firmversion + Build.RADIO;
        return firmversion;
    }

    public static String getIMEI(Context context)
    {
        String deviceId = null;
        TelephonyManager phoneMgr=null;
        // Any exception from the service call yields null, which getHardwareDeviceId treats as no
        // IMEI before moving on to the serial number.
        try
        {
            phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
            deviceId = phoneMgr.getDeviceId();
            if(deviceId != null)
            deviceId = deviceId.toUpperCase();
        }
        catch(Exception e)
        {

        }

        return deviceId;
    }

    public static String getLanguage(Context context)
    {
        String local = context.getResources().getConfiguration().locale.toString();
        // Locale "en_US" becomes "en-US".
        return local.replace('_', '-');
    }

    public static String getLeosApiLevel(Context context)
    {
        return android.os.Build.DISPLAY;
    }

    public static String getLeosVersion(Context context)
    {
        String result = null;


        Reader reader = null;
        try {

            // The whole file is scanned, and each line containing "operating" overwrites result,
            // so the last such line wins; an IOException, including a missing file, leaves result
            // null.
            reader = new BufferedReader(new FileReader("/etc/version.conf"), 1024); // 1024 is how big the char buffer will be 
            while (true) {
                String line = ( (BufferedReader) reader).readLine();
                if (line == null) {
                    break;
                }
                if (line.indexOf("operating") != -1) {
                    result = line.substring(line.indexOf(',')+1, line.length());
                }
            }
        }
        catch (IOException e)
        {
        }
        finally {
            try {
                // Close streamreader!
                if (reader != null) {
                    ( (BufferedReader) reader).close();
                }
            }
            catch (IOException ex) {
            }
        }


        // default version.
        if (result == null)
        {
            result = "unkown";
        }
        else{
            // The text after the first comma is split on ':' and the first three characters of the
            // second field are kept: "os,operating:1.2.3" gives "operating:1.2.3", then "1.2".
            String version[]=result.split(":");
            result=version[1].substring(0, 3);
        }

        return result;
    }

    public static String getMacAddr(Context context)
    {
        String macadd = null;
        WifiManager  wm  = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        // Null connection info leaves macadd null.
        if(wi!=null){
            macadd = wi.getMacAddress();
        }
        return macadd;
    }


    public static String getManufacture(Context context){
        return android.os.Build.MANUFACTURER; 
    }


    public static String getModel(Context context)
    {
        return android.os.Build.MODEL;
    }

    public static String getOsApiLevel(Context context)
    {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getOsName(Context context)
    {
        return "Android";
    }

    public static String getOsSdkVersion(Context context)
    {
        return android.os.Build.VERSION.SDK;
    }

    public static String getOsVersion(Context context)
    {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getSerialNumber(Context context) {

        String serialnum=null;

        int sdkint = Build.VERSION.SDK_INT;
        try{
            // At API level 8 or lower the method returns null without reading Build.SERIAL;
            // otherwise the serial is trimmed of surrounding whitespace.
            if (sdkint <= 8) {
                serialnum = null;
            } else {

                serialnum = Build.SERIAL != null ? Build.SERIAL.trim() : null;
            }

        }catch(Exception e){
        }
        return serialnum;
    }

    public static String getSimOperator(Context context)
    {
        // Unlike getIMEI, nothing here is caught, so a failing service call reaches the caller.
        TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
        String res = phoneMgr.getSimOperator();
        return res;
    }


    public static String getSource(Context context)
    {
        /* getPackageName */
        String packageName = context.getPackageName();
        String res="unknown";

        try
        {
            res = context.getPackageManager().getPackageInfo(packageName , 0).versionName;
        }
        catch (Exception e)
        {
        }

        // Package "com.example.app" at version "1.0" gives "android:com.example.app-1.0"; a failed
        // lookup puts "unknown" in place of the version.
        return "android:" +packageName + '-' + res;
    }

    public static String  getSubscriberId(Context context)
    {
        TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
        String subid = phoneMgr.getSubscriberId();
        return subid;
    }

}
