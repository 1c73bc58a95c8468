/*
 * Resolves a service name to a base URL in three tiers. First comes a per-service cached
 * ServerAddress that has not expired, then a fresh query to the directory service, and last a
 * built-in URL per service id. The directory's own base URL comes from the shared lds.cache
 * preferences. That cache is seeded once from a config file of a companion package signed with the
 * same certificate. getServerAddress blocks on network I/O, so callers run it off the UI thread.
 */
package com.lenovo.lsf.lds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lsf.http.HttpClientManager;
import com.lenovo.lsf.http.RequestFailedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.http.client.HttpClient;

public class ServerAddressManager {

    private static final String KEY_REQUEST_ADDRESS = "RequestServerAddress";

    private static final String TAG                 = "ServerAddressManager";

    private static final String NAME_LDS_CACHE      = "lds.cache";

    private static final String KEY_LDS             = "lds";

    /**
     * Get the cached LDS address
     */
    public static String getCachedLds(Context context) {
        // Any failure while reading preferences is printed and gives null, the same result as no
        // cached value.
        String retLds = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(NAME_LDS_CACHE, Context.MODE_PRIVATE);
            if (sp.contains(KEY_LDS)) {
                retLds = sp.getString(KEY_LDS, null);
                if (retLds != null) {
                    Log.d(TAG, "Cached LDS server:" + retLds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retLds;
    }

    /**
     * Reads the first line of files/lds.cfg in the named companion package's data directory, but
     * only when that package shares this app's signature. Any exception, such as the package not
     * being installed or the file being unreadable, yields null.
     */
    private static String getChangeServerAddress(Context context) {
        String retLds = null;
        BufferedReader inputStream = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo("com.lenovo.ChangeServerAddress",
                    PackageManager.GET_META_DATA);
            if (pm.checkSignatures(context.getPackageName(), info.packageName) != PackageManager.SIGNATURE_MATCH) {
                return null;
            }
            String dataPath = info.dataDir + "/" + "files/lds.cfg";

            File ldsCfg = new File(dataPath);
            if (ldsCfg.exists()) {
                inputStream = new BufferedReader(new FileReader(ldsCfg));
                retLds = inputStream.readLine();
                if (retLds != null) {
                    Log.d(TAG, "Changed to LDS server:" + retLds);
                }
            }
        } catch (Exception e) {
            // No override configured; the default LDS server is used
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    inputStream = null;
                }
            }
        }
        return retLds;
    }

    /**
     * Maps a service id to its built-in URL. An unknown id gives null, which getServerAddress then
     * returns.
     */
    private static String getDefalutUrl(String sid) {
        if ("rpbs001".equals(sid)) {
            return "http://pbs.service.example/";
        } else if ("rfus001".equals(sid)) {
            return "http://fus.service.example/";
        } else if ("rpay001".equals(sid)) {
            return "https://pay.service.example/";
        } else if ("rpsb001".equals(sid)) {
            return "http://psb.service.example/";
        } else if ("russ001".equals(sid)) {
            return "https://uss.service.example/";
        } else if ("rwthr01".equals(sid)) {
            return "http://wth.service.example/";
        } else if ("rapp001".equals(sid)) {
            return "http://ams.service.example/";
        }
        return null;
    }

    /**
     * Retrieve server address
     * 
     * @param context This could be Activity or Service
     * @param serviceName The service to request for
     * @return Full server address
     */
    public static String getServerAddress(Context context, String serviceName) {
        // Each service has its own preferences file; for example, "psb" uses psb-address.cache.
        String key = serviceName + "-address.cache";
        ServerAddress addr = ServerAddress.restore(context, key);
        // A missing or expired entry triggers a query. If the query fails, addr keeps the expired
        // entry, and its first address is still returned below.
        if (addr == null || addr.isExpired()) {
            try {
                HttpClient httpClient = HttpClientManager.getHttpClient(KEY_REQUEST_ADDRESS);
                QueryAddressRequest request = new QueryAddressRequest(httpClient, context, getSid(serviceName));
                // Once an LDS base is cached, the companion config file is no longer consulted.
                String cachedLds = getCachedLds(context);
                if (cachedLds == null) {
                	cachedLds = getChangeServerAddress(context);
                	if(cachedLds != null)
                		setCachedLds(context, cachedLds);
                }
                if (cachedLds != null) {
                    request.setLdsDefault(cachedLds);
                }
                // retry is false, so no Keep-Alive header is sent. A 400 reply returns false and
                // leaves addr as restored.
                if (request.execute(false)) {
                    addr = request.getServerAddress();
                    // addr may become null here when the reply did not parse; that skips saving
                    // and leads to the built-in URL. Only a reply with at least one address
                    // overwrites the cache.
                    if (addr != null && addr.getAddresses().size() > 0) {
                        addr.save(context, key);
                    }
                }
            } catch (RequestFailedException rfe) {
                Log.e(TAG, rfe.getMessage());
            } finally {
                // The client registered under KEY_REQUEST_ADDRESS is shut down after every lookup,
                // whether it succeeded or failed.
                HttpClientManager.shutdown(KEY_REQUEST_ADDRESS);
            }
        }
        if (addr != null) {
            String[] addresses = addr.getAddress();
            if (addresses.length > 0) {
                return addresses[0];
            }
        }
        // For example, "psb" maps to rpsb001 and returns the built-in psb URL. An unmapped name
        // such as "foo" passes through unchanged and returns null.
        return getDefalutUrl(getSid(serviceName));
    }

    /**
     * Translates a service name to its service id. Names without a mapping, including ids such as
     * rpsb001 itself, are returned unchanged.
     */
    private static String getSid(String serviceName) {
        if ("rwebdsk".equals(serviceName)) {
            return "rpbs001";
        } else if ("rfw0001".equals(serviceName)) {
            return "rfus001";
        } else if ("pay".equals(serviceName)) {
            return "rpay001";
        } else if ("psb".equals(serviceName)) {
            return "rpsb001";
        } else if ("uss".equals(serviceName)) {
            return "russ001";
        } else if ("wth".equals(serviceName)) {
            return "rwthr01";
        }
        return serviceName;
    }

    /**
     * Returns the result of commit, or false if writing the preferences threw.
     */
    public static boolean setCachedLds(Context context, String lds) {
        boolean retVal = false;
        try {
            SharedPreferences sp = context.getSharedPreferences(NAME_LDS_CACHE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_LDS, lds);
            retVal = editor.commit();
        } catch (Exception e) {
            retVal = false;
            e.printStackTrace();
        }
        return retVal;
    }
}
