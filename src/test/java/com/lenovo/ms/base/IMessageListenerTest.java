package com.lenovo.ms.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMessageListenerTest {

    private MessageEntity received;

    /** A binder of another process: no local interface, so asInterface hands out the Proxy. */
    static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void messageCrossesTheBinderWithAllFields() throws Exception {
        IMessageListener.Stub stub = new IMessageListener.Stub() {
            public String getKey() {
                return "photo_share";
            }

            public void onMessage(MessageEntity message) {
                received = message;
            }
        };
        IMessageListener proxy = IMessageListener.Stub.asInterface(remote(stub));

        MessageEntity message = new MessageEntity();
        message.setAppid("magicshare");
        message.setServiceType("share");
        message.setSubject("subject");
        message.setType("text");
        message.setBody("{\"a\":1}");
        proxy.onMessage(message);

        assertEquals("photo_share", proxy.getKey());
        assertEquals("magicshare", received.getAppid());
        assertEquals("share", received.getServiceType());
        assertEquals("subject", received.getSubject());
        assertEquals("text", received.getType());
        assertEquals("{\"a\":1}", received.getBody());

        proxy.onMessage(null);
        assertNull(received);
    }
}
