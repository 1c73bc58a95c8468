/*
 * Decides which installed package provides the runtime service and refuses to continue on a
 * version mismatch. chooseVersion first checks the calling app's own meta-data version. It then
 * reads the version of any running discovery service, and then scans packages answering the
 * version-service intent for the highest version. These steps fill the shared fields bestPackage,
 * bestVersion, discoveryVersion and deviceName, which the final comparison reads. Every failure is
 * signalled by an AndroidRuntimeException with the message "Error Version".
 */
package com.lenovo.ms.magicruntime;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class VersionChooser {
    private String bestPackage = null;
    /**
     * -1 matches the default read for missing meta-data, so a package without the key never
     * replaces it, because the comparison is strict.
     */
    private float bestVersion = -1;
    private String deviceName = null;
    /**
     * MAX_VALUE stands for no running discovery service found, which keeps the final check from
     * failing in that case.
     */
    private float discoveryVersion = Float.MAX_VALUE;

    // The calling app must declare exactly the SDK version 1.54 in its meta-data.
    private void verifyVersionMeta(Context mContext) {
        ApplicationInfo ai = null;
        try {
            // A NameNotFoundException, missing meta-data or a value other than 1.54 all throw; an
            // absent key reads as -1 and throws as well.
            ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            throw new android.util.AndroidRuntimeException("Error Version");
        }

        if (ai != null) {
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                float version = bundle.getFloat("MAGICSDK_VERSION_CHECK", -1);
                if (1.54f != version) {
                    throw new android.util.AndroidRuntimeException("Error Version");
                }
            } else {
                throw new android.util.AndroidRuntimeException("Error Version");
            }
        } else {
            throw new android.util.AndroidRuntimeException("Error Version");
        }
    }

    // Picks the installed version service package with the highest declared SDK version.
    private void collectVersionServices(Context mContext) {
        final Intent intent = new Intent("com.lenovo.ms.magicruntime.VERSION_SERVICE");
        List<ResolveInfo> resolveInfos = mContext.getPackageManager().queryIntentServices(intent,
                PackageManager.GET_INTENT_FILTERS);
        // If nothing resolves, bestPackage stays null and bestVersion stays -1, so chooseVersion
        // returns null.
        for (ResolveInfo rInfo : resolveInfos) {
            ServiceInfo sInfo = rInfo.serviceInfo;
            if (null != sInfo) {
                String packageName = sInfo.packageName;
                ApplicationInfo ai = null;
                try {
                    ai = mContext.getPackageManager().getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                if (ai != null) {
                    Bundle bundle = ai.metaData;
                    if (bundle != null) {
                        float version = bundle
                                .getFloat(
                                        "MAGICSDK_VERSION_CHECK",
                                        -1);
                        // Ties keep the first package seen: packages at 1.5, 1.54 and 1.54 leave
                        // the first 1.54 package as best.
                        if (bestVersion < version) {
                            bestVersion = version;
                            bestPackage = packageName;
                        }
                    }
                }

            }

        }
    }

    // Reads the SDK version of the running device discovery services and remembers their app label.
    private void readDiscoveryVersion(Context mContext) {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            throw new android.util.AndroidRuntimeException("Error Version");
        }

        if (mContext.getPackageManager() == null) {
            throw new android.util.AndroidRuntimeException("Error Version");
        }

        // getRunningServices returns at most the given number of entries, so only up to 100
        // running services are examined.
        List<RunningServiceInfo> serviceInfos = am.getRunningServices(100);
        if (serviceInfos != null) {
            boolean isFirst = true;
            for (RunningServiceInfo info : serviceInfos) {
                ComponentName service = info.service;
                if (service == null) {
                    continue;
                }

                String className = service.getClassName();
                String packageName = service.getPackageName();
                if (TextUtils.isEmpty(className) || TextUtils.isEmpty(packageName)) {
                    continue;
                }

                if ("com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService".equals(className)) {

                    ApplicationInfo ai = null;
                    try {
                        ai = mContext.getPackageManager().getApplicationInfo(packageName,
                                PackageManager.GET_META_DATA);
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (ai != null) {
                        Bundle bundle = ai.metaData;
                        if (bundle != null) {
                            float version = bundle.getFloat(
                                            "MAGICSDK_VERSION_CHECK",
                                            -1);

                            // The first matching service sets the value outright, replacing
                            // MAX_VALUE, and later ones only raise it, so the highest running
                            // version wins. A missing key yields -1.
                            if (isFirst) {
                                discoveryVersion = version;
                                isFirst = false;
                            } else {

                                if (discoveryVersion < version) {
                                    discoveryVersion = version;
                                }
                            }
                            // The label comes from the last matching service with meta-data, not
                            // necessarily the highest-version one, and is used only in the toast.
                            deviceName = mContext.getPackageManager().getApplicationLabel(ai).toString();            
                        }
                    }

                }
            }
        }
    }

    public  String chooseVersion(Context context) {
        Log.i("VersionChooser",
                "MagicSDK Version = 1.54");
        // verify context
        if (null == context) {
             throw new android.util.AndroidRuntimeException("Error Version");
        }

        // The steps run in this order because the final comparison needs both discoveryVersion and
        // bestVersion filled in. The fields are not reset, so a second call on the same instance
        // starts from the previous values.
        verifyVersionMeta(context);

        readDiscoveryVersion(context);

        collectVersionServices(context);

        Log.i("VersionChooser",
                "MagicSDK Version Choosed = " + bestVersion);
        Log.i("VersionChooser", "Return Package Name = "
                + bestPackage);
        
        // A running discovery service older than the chosen version is rejected.
        if (discoveryVersion < bestVersion) {
            // Example: a running discovery service at 1.5 and a best version service at 1.54 give
            // 1.5 < 1.54, so the toast is shown and the call throws; equal versions pass.
            Resources res = context.getResources();
            int tipRid = res.getIdentifier("ms_older_is_running", "string",
                    context.getPackageName());
            // getIdentifier returns 0 when the app defines no such string, so the toast is skipped
            // but the exception still follows.
            if (tipRid > 0) {
                String tip = res.getString(tipRid);
                Toast.makeText(context, deviceName + " " + tip, Toast.LENGTH_SHORT).show();
            }
            throw new AndroidRuntimeException("Error Version");
        }
        return bestPackage;
    }
}
