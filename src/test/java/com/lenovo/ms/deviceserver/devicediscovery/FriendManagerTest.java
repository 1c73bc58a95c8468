package com.lenovo.ms.deviceserver.devicediscovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.LeMagicBoshConnection;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendManagerTest {

    private final List<String> events = new ArrayList<String>();
    private FriendManager friends;

    @Before
    public void setUp() throws Exception {
        // a fresh manager: the process-wide one keeps listeners that earlier tests' runtimes added
        java.lang.reflect.Field instance = FriendManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        friends = FriendManager.getInstance();
        friends.addListener(FriendListener.Stub.asInterface(new FriendListener.Stub() {
            public String getId() {
                return "friends";
            }

            public void onFriendAdded(Friend friend) {
                events.add("added " + friend.getJid());
            }

            public void onFriendRemoved(Friend friend) {
                events.add("removed " + friend.getJid());
            }

            public void onFriendUpdated(Friend friend) {
                events.add("updated " + friend.getJid() + " " + friend.isOnline());
            }

            public void onFriendDeleted(String id) {
                events.add("request " + id);
            }
        }));
    }

    private static Friend friend(String jid, boolean online) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("D7");
        parcel.writeInt(0);
        parcel.writeString(jid);
        parcel.writeInt(online ? 1 : 0);
        parcel.setDataPosition(0);
        Friend friend = Friend.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return friend;
    }

    @Test
    public void rosterEventsReachListenersUnderTheirOwnCallbacks() {
        friends.addFriend(friend("bob@chat.example", true));
        friends.addFriend(friend("carol@chat.example", false));
        friends.addFriend(friend("bob@chat.example", false));
        friends.markFriendOnline("carol@chat.example");
        friends.markFriendOnline("nobody@chat.example");
        friends.sendEncodedId("dave\\40mail.test@chat.example/D9");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("added bob@chat.example", events.get(0));
        assertEquals("updated carol@chat.example true", events.get(1));
        assertEquals("request dave\\40mail.test", events.get(2));
        assertEquals(3, events.size());
        assertEquals(2, friends.getFriends().size());
    }

    /** A friend's presence becoming unavailable, as the XMPP helper handles it, shows the friend offline. */
    @Test
    public void friendWhosePresenceEndsIsShownOffline() throws Exception {
        Class<?> helperClass = Class.forName("com.lenovo.ms.deviceserver.devicediscovery.method.codec.XmppHelper");
        Constructor<?> make = helperClass.getDeclaredConstructors()[0];
        make.setAccessible(true);
        Object helper = make.newInstance(null, RuntimeEnvironment.getApplication());
        Field connection = helperClass.getDeclaredField("connection");
        connection.setAccessible(true);
        connection.set(helper, new LeMagicBoshConnection(
                new BOSHConfiguration(false, "127.0.0.1", 80, "/http-bind/", "chat.example"), new Device()) {
            @Override
            public String getUser() {
                return "dan\\40mail.test@chat.example/D1";
            }
        });
        friends.addFriend(friend("carol@mail.test", true));
        Presence gone = new Presence(Presence.Type.unavailable);
        gone.setFrom("carol\\40mail.test@chat.example/D7");
        Method handlePresence = helperClass.getDeclaredMethod("handlePresence", Presence.class);
        handlePresence.setAccessible(true);
        handlePresence.invoke(helper, gone);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("updated carol@mail.test false", events.get(events.size() - 1));
    }
}
