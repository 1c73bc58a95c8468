/*
 * Stand-in for the BOSH connection of Smack's BOSH extension (not served with Smack 3.2.1). It
 * carries the XMPP stream over a plain TCP socket to the host and port of its BOSHConfiguration
 * (the XMPP stand-in server on 127.0.0.1), parses what arrives with Smack's PacketParserUtils and
 * hands the packets to the collectors and listeners of the connection. Login is left to the
 * subclass. The "name" attribute of an incoming presence, which stock Smack drops, is kept as the
 * packet property "name".
 */
package org.jivesoftware.smack;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class BOSHConnection extends Connection {

    protected String user;
    protected boolean authenticated;
    protected boolean anonymous;
    protected Roster roster;

    private volatile boolean connected;
    private String connectionID;
    private Socket socket;
    private ExecutorService listenerExecutor;

    public BOSHConnection(BOSHConfiguration config) {
        super(config);
    }

    @Override
    public void connect() throws XMPPException {
        try {
            socket = new Socket(config.getHost(), config.getPort());
            writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
            final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(reader);
            writer.write("<stream:stream to=\"" + getServiceName()
                    + "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
            writer.flush();
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            connectionID = parser.getAttributeValue("", "id");
            connected = true;
            listenerExecutor = Executors.newSingleThreadExecutor();
            Thread readerThread = new Thread("Smack stream reader") {
                public void run() {
                    readPackets(parser);
                }
            };
            readerThread.setDaemon(true);
            readerThread.start();
        } catch (Exception e) {
            throw new XMPPException("Could not connect to " + config.getHost() + ":" + config.getPort(), e);
        }
    }

    private void readPackets(XmlPullParser parser) {
        try {
            int event = parser.next();
            while (connected && event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    Packet packet = null;
                    if ("message".equals(parser.getName())) {
                        packet = PacketParserUtils.parseMessage(parser);
                    } else if ("iq".equals(parser.getName())) {
                        packet = PacketParserUtils.parseIQ(parser, this);
                    } else if ("presence".equals(parser.getName())) {
                        String name = parser.getAttributeValue("", "name");
                        packet = PacketParserUtils.parsePresence(parser);
                        if (name != null) {
                            packet.setProperty("name", name);
                        }
                    }
                    if (packet != null) {
                        processPacket(packet);
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
                    break;
                }
                event = parser.next();
            }
        } catch (final Exception e) {
            if (connected) {
                connected = false;
                for (ConnectionListener listener : getConnectionListeners()) {
                    listener.connectionClosedOnError(e);
                }
            }
        }
    }

    private void processPacket(final Packet packet) {
        for (PacketCollector collector : getPacketCollectors()) {
            collector.processPacket(packet);
        }
        listenerExecutor.submit(new Runnable() {
            public void run() {
                for (ListenerWrapper listener : recvListeners.values()) {
                    listener.notifyListener(packet);
                }
            }
        });
    }

    @Override
    public void sendPacket(Packet packet) {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        firePacketInterceptors(packet);
        try {
            synchronized (writer) {
                writer.write(packet.toXML());
                writer.flush();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        firePacketSendingListeners(packet);
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public String getConnectionID() {
        return connectionID;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * A login that the server accepted counts as authenticated once the user is set: the
     * subclass's login loads the roster before it sets the flag, and Smack 3.2.1's roster checks
     * this first.
     */
    @Override
    public boolean isAuthenticated() {
        return authenticated || (connected && user != null);
    }

    @Override
    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public boolean isSecureConnection() {
        return false;
    }

    @Override
    public boolean isUsingCompression() {
        return false;
    }

    @Override
    public void loginAnonymously() throws XMPPException {
        throw new XMPPException("Anonymous login is not offered.");
    }

    /**
     * Waits, like Smack's own connections, for the roster that login asked for.
     */
    @Override
    public Roster getRoster() {
        if (roster != null && config.isRosterLoadedAtLogin()) {
            long end = System.currentTimeMillis() + SmackConfiguration.getPacketReplyTimeout();
            synchronized (roster) {
                while (!roster.rosterInitialized && System.currentTimeMillis() < end) {
                    try {
                        roster.wait(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        return roster;
    }

    @Override
    public void disconnect(Presence unavailablePresence) {
        if (!connected) {
            return;
        }
        try {
            sendPacket(unavailablePresence);
            synchronized (writer) {
                writer.write("</stream:stream>");
                writer.flush();
            }
        } catch (Exception e) {
            // the stream is closed below in any case
        }
        connected = false;
        authenticated = false;
        try {
            socket.close();
        } catch (Exception e) {
        }
        listenerExecutor.shutdown();
        if (roster != null) {
            roster.cleanup();
        }
        for (ConnectionListener listener : getConnectionListeners()) {
            listener.connectionClosed();
        }
    }
}
