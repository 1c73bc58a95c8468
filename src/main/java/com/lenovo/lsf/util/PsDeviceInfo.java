/*
 * Gathers device, OS, app and network identifiers as strings through static helpers over an
 * Android Context. The device ID and its type label are each resolved once and cached in static
 * fields: first from the first line of a device.cfg file in the data directory of the package
 * named in the code, in the form type=id, and otherwise from hardware. The hardware path tries the
 * telephony device ID, then the build serial on devices whose manufacturer contains a fixed vendor
 * substring, then the Wi-Fi MAC address. The ID and type helpers walk the same fallback order, so
 * the label names the source that supplied the ID. Most other getters read Build fields, the
 * locale, telephony or package data directly.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class PsDeviceInfo {

    /**
     * Cached result of getDeviceId; it stays null while no source has produced a value, so a null
     * hardware result is retried on the next call.
     */
    private static String deviceID = null;

    /**
     * Cached result of getDeviceidType; it is always non-null once set, because the hardware
     * fallback ends in "mac".
     */
    private static String deviceType = null;

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        PackageInfo packInfo = null;
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        String version = "";
        try {
            // On NameNotFoundException the method returns the empty string rather than null.
            packInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            version = packInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Version of the app store package named below, or "unknown" if it is not installed or the
     * lookup fails for any reason.
     */
    public static String getAppstoreVersion(Context context) {
        String version = "unknown";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo("com.lenovo.leos.appstore",
                    0);
            version = info.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceCategory(Context context) {
        return "unknown";
    }

    public static String getDeviceFamily(Context context) {
        return "unknown";
    }

    public static String getDeviceId(Context context) {

        if (deviceID != null) {
            return deviceID;
        } else {
            BufferedReader reader = null;
            try {
                // If the named package is missing, getApplicationInfo throws and the catch falls
                // back to the hardware ID.
                String sdroot = context
                        .getPackageManager()
                        .getApplicationInfo("com.lenovo.lsf",
                                PackageManager.GET_META_DATA).dataDir;
                File file = new File(sdroot + "/files/device.cfg");

                if (file.exists()) {
                    reader = new BufferedReader(new FileReader(file));
                    String line = reader.readLine();

                    // Expects "type=id" on the first line, e.g. "imei=ABC123" gives "ABC123". A
                    // line with no '=' makes str[1] throw, and an empty file makes line null; both
                    // land in the catch and use the hardware ID.
                    String str[] = line.split("=");
                    deviceID = str[1];
                } else {
                    deviceID = getHardwareDeviceId(context);
                }
                return deviceID;
            } catch (Exception ex) {
                // Any failure reading the file is treated the same as a missing file.
                deviceID = getHardwareDeviceId(context);
                return deviceID;
            } finally {
                // Close errors are ignored so they cannot replace the ID already chosen.
                try {
                    if (reader != null) {

                        reader.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the first available of IMEI, serial and MAC. The serial is tried only when the
     * manufacturer name contains the vendor substring, and a serial of null or "unknown" in any
     * case falls through to MAC. The result can still be null if the MAC lookup yields null.
     */
    private static String getHardwareDeviceId(Context context) {
        String deviceId = getImeiAddr(context);
        if (deviceId == null) {
            String vendor = Build.MANUFACTURER.toLowerCase();
            if (vendor != null && vendor.toLowerCase().indexOf("lenovo") >= 0) {
                deviceId = getSnAddr(context);
                if (deviceId == null
                        || deviceId.equalsIgnoreCase("unknown")) {
                    deviceId = getMacAddr(context);
                }
            } else {
                deviceId = getMacAddr(context);
            }

        }
        return deviceId;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getDeviceidType(Context context) {
        if (deviceType != null) {
            return deviceType;
        } else {
            BufferedReader reader = null;
            try {
                String sdroot = context
                        .getPackageManager()
                        .getApplicationInfo("com.lenovo.lsf",
                                PackageManager.GET_META_DATA).dataDir;
                File file = new File(sdroot + "/files/device.cfg");

                if (file.exists()) {
                    reader = new BufferedReader(new FileReader(file));
                    String line = reader.readLine();

                    String str[] = line.split("=");
                    // Unlike getDeviceId, a line without '=' is handled here without an exception:
                    // "imei=ABC" gives "imei", while "ABC" alone gives the hardware type.
                    deviceType = str.length > 1 ? str[0] : getHardwareDeviceidType(context);
                } else {
                    deviceType = getHardwareDeviceidType(context);
                }

                return deviceType;
            } catch (Exception ex) {
                deviceType = getHardwareDeviceidType(context);
                return deviceType;
            } finally {
                try {
                    if (reader != null) {

                        reader.close();
                    }
                } catch (Exception e) {
                }
            }

        }

    }

    /**
     * Follows the same order as getHardwareDeviceId so the label matches the source used there:
     * "imei" when a telephony ID exists, "sn" for a usable serial on matching-vendor devices,
     * otherwise "mac" even if no MAC is available.
     */
    private static String getHardwareDeviceidType(Context context) {
        String deviceId = getImeiAddr(context);
        if (deviceId != null)
            return "imei";
        else {
            String vendor = Build.MANUFACTURER.toLowerCase();
            if (vendor != null && vendor.toLowerCase().indexOf("lenovo") >= 0) {
                deviceId = getSnAddr(context);
                if (deviceId != null
                        && !deviceId.equalsIgnoreCase("unknown"))
                    return "sn";
            }

        }
        return "mac";
    }

    public static String getFirmwareVersion(Context context) {
        // Joins model, fingerprint and radio version with underscores, e.g. model M, fingerprint F
        // and radio R give "M_F_R".
        String buildBaseVersion = Build.MODEL + "_";
        buildBaseVersion += Build.FINGERPRINT + "_";
        buildBaseVersion += Build.RADIO;
        return buildBaseVersion;
    }

    /**
     * Returns the telephony device ID upper-cased, or null when it is unavailable or when the call
     * throws, for example without phone-state permission.
     */
    public static String getImeiAddr(Context context) {
        String str = null;
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = mTelephonyMgr.getDeviceId();
            if (deviceId != null) {
                str = deviceId.toUpperCase();
            }
        } catch (Exception e) {
        }
        return str;
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Turns the locale's underscore form into hyphens, e.g. "en_US" becomes "en-US".
        return locale.toString().replace('_', '-');
    }

    public static String getLeosApiLevel(Context context) {
        return Build.DISPLAY;
    }

    public static String getLeosVersion(Context context) {
        String leosversion = null;
        try {
            String line;
            BufferedReader bufferedReader = new BufferedReader(new FileReader(
                    "/etc/version.conf"), 1024);
            try {
                // Every line containing "operating" overwrites the result, so the last such line
                // wins; the kept text starts after its first comma.
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.indexOf("operating") != -1)

                        leosversion = line
                                .substring(line.indexOf(',') + 1, line.length());
                }

            } finally {
                bufferedReader.close();
            }
        } catch (IOException e) {
        }
        // With no matching line or an unreadable file the fixed fallback string is returned;
        // otherwise the text between the first and second ':' is cut to three characters, e.g.
        // "os:4.5.2" gives "4.5".
        if (leosversion == null) {
            leosversion = "unkown";

        } else {
            String[] leo_version_arr = leosversion.split(":");

            leosversion = leo_version_arr[1].substring(0, 3);

        }
        return leosversion;
    }

    public static String getMacAddr(Context context) {
        // "wifi" is the value of Context.WIFI_SERVICE; the returned address may be null.
        WifiManager mWifiMgr = ((WifiManager) context
                .getSystemService("wifi"));
        WifiInfo mWifiInfo = mWifiMgr.getConnectionInfo();
        return mWifiInfo.getMacAddress();
    }

    public static String getOsApiLevel(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName(Context context) {
        return "Android";
    }

    public static String getOsSdkVersion(Context context) {
        return Build.VERSION.SDK;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();

        // Appending "" turns a null operator into the text "null" instead of returning null.
        return simOperator + "";
    }

    @SuppressWarnings("deprecation")
    public static String getSnAddr(Context context) {
        String str = null;
        try {
            // Build.SERIAL exists only from API level 9, so earlier releases return null.
            if (Build.VERSION.SDK_INT <= 8) {
                str = null;
            } else {
                if (Build.SERIAL != null) {
                    // Newlines are stripped so the serial stays on one line.
                    str = Build.SERIAL.replaceAll("\n", "");
                }
            }
        } catch (Exception e) {
        }
        return str;
    }

    public static String getSource(Context context) {
        String packageName = context.getPackageName();
        String version = "unknown";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (Exception e) {
        }
        // Builds "android:<package>-<versionName>", e.g. "android:com.example-1.2"; the version
        // part stays "unknown" if the lookup fails.
        return "android" + ":" + packageName + "-" + version;

    }

    public static String getSubscriberId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = telephonyManager.getSubscriberId();
        // As with the operator, a null subscriber ID comes back as the text "null".
        return subscriberId + "";
    }

}
