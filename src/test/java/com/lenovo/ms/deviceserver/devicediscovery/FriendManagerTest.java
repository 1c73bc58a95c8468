package com.lenovo.ms.deviceserver.devicediscovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
