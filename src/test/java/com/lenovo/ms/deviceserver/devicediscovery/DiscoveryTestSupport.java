package com.lenovo.ms.deviceserver.devicediscovery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.lenovo.lsf.account.stub.SignInServer;

import java.io.File;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The device state discovery reads: a connected Wi-Fi network, the runtime's storage folder, the sign-in. */
public final class DiscoveryTestSupport {

    private DiscoveryTestSupport() {
    }

    /**
     * Signed in as the user (the account client's store holds a TGT of the sign-in stand-in, which
     * the address lookup points at); the app fetches its service tickets itself.
     */
    public static void signedIn(Context context, SignInServer signIn, String user) {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        context.getSharedPreferences("ldsCache", 0).edit().clear().putString("lds", signIn.getBaseUrl()).commit();
        context.getSharedPreferences("userdata", 0).edit().clear().putString("LenovoUser#IsLogon", "1")
                .putString("LenovoUser#UserName", user).putString("LenovoUser#TgtData", signIn.signInThirdParty(user))
                .putString("LenovoUser#TgtDatatime", now).putString("LenovoUser#TgtDatattl", "86400").commit();
    }

    public static void onWifi(Context context) {
        new File(Environment.getExternalStorageDirectory(), ".magicruntime").mkdirs();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }
}
