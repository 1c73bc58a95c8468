package com.lenovo.ms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.lenovo.lsf.account.PsLoginActivity;
import com.lenovo.lsf.account.stub.SignInServer;
import com.lenovo.ms.backup.standin.HomeSyncServer;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.stub.CloudServer;
import com.lenovo.ms.deviceserver.stub.XmppServer;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test suite): starts the sign-in, XMPP and cloud
 * stand-ins on 127.0.0.1 with the user's home computer online, then the launcher under Robolectric
 * as a user does; walks through the guide and the sign-in, prints what each screen shows and the
 * devices that discovery found, and writes the portal to target/portal.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortalStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignInServer signIn = new SignInServer();
        signIn.addUser("user@mail.test", "secret1", true);
        System.out.println("stand-in started: sign-in server at " + signIn.getBaseUrl());
        XmppServer xmpp = new XmppServer("chat.example");
        System.setProperty("org.jivesoftware.smack.bosh.port", String.valueOf(xmpp.getPort()));
        System.out.println("stand-in started: XMPP server at 127.0.0.1:" + xmpp.getPort());
        CloudServer cloud = new CloudServer(signIn);
        System.out.println("stand-in started: cloud services at " + cloud.getBaseUrl());
        // the user's home computer is online: it signed in and checked in at the cloud
        HomeSyncServer home = new HomeSyncServer(new File("target/homesync"), "http://127.0.0.1:9090");
        home.checkIn(cloud.getBaseUrl(), signIn.signInOtherDevice("user@mail.test"), "user@mail.test");
        System.out.println("stand-in started: home computer at " + home.getAddress());
        RuntimeTestSupport.bindAppServices(app);
        // the server-address lookup goes to the stand-in (the other loopback addresses stay)
        app.getSharedPreferences("ldsCache", 0).edit().clear().putString("lds", signIn.getBaseUrl()).commit();
        app.getSharedPreferences("cm_lnv_lsf_pid_share", 0).edit().putString(
                "cm_lnv_lsf_pid_share", Base64.encodeToString("pid1:pidpass1".getBytes(), 0)).commit();
        try {
            ActivityController<MagicShareActivity> portal = Robolectric.buildActivity(MagicShareActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            Intent guideIntent = shadowOf(portal.get()).getNextStartedActivityForResult().intent;
            shadowOf(portal.get()).clearNextStartedActivities();
            PortalGuideActivity guide = Robolectric.buildActivity(PortalGuideActivity.class, guideIntent).setup().get();
            for (int i = 0; i < guide.pages.size(); i++) {
                print("guide page " + (i + 1), guide.pages.get(i));
            }
            guide.pages.get(3).findViewById(app.getResources().getIdentifier("start_use", "id", app.getPackageName()))
                    .performClick();
            shadowOf(portal.get()).receiveResult(guideIntent, Activity.RESULT_OK, null);

            Intent loginIntent = waitForStart(portal.get());
            Activity login = Robolectric.buildActivity(PsLoginActivity.class, loginIntent).setup().get();
            print("sign-in", login.getWindow().getDecorView());
            ((EditText) find(login, "login_edit_account")).setText("user@mail.test");
            ((EditText) find(login, "login_edit_password")).setText("secret1");
            find(login, "login_button_login").performClick();
            for (long end = System.currentTimeMillis() + 10000; !login.isFinishing()
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("signed in: " + com.lenovo.ms.account.AccountHelper.isLoggedIn(app));
            for (long end = System.currentTimeMillis() + 10000; DeviceCache.getInstance().getDevices().isEmpty()
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (Device device : DeviceCache.getInstance().getDevices()) {
                System.out.println("device found: " + device.name + " (" + device.deviceId + ", "
                        + device.deviceType + ", " + device.connectType + ")");
            }
            portal.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();

            View root = portal.get().getWindow().getDecorView();
            print("portal", root);
            Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            root.draw(new Canvas(shot));
            File out = new File(System.getProperty("portal.screenshot", "target/portal.png"));
            out.getParentFile().mkdirs();
            try (FileOutputStream f = new FileOutputStream(out)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        } finally {
            home.close();
            cloud.stop();
            xmpp.close();
            signIn.stop();
        }
    }

    private static View find(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new IllegalStateException("no screen started");
    }

    private static void print(String screen, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + screen + "]" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(view instanceof EditText ? " <" : " \"").append(((TextView) view).getText())
                    .append(view instanceof EditText ? ">" : "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
