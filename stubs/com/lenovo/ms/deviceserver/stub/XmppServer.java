/*
 * Stand-in for the XMPP server of the device discovery (reached over BOSH on the real service; the
 * BOSHConnection stand-in speaks a plain TCP XMPP stream to it). Listens on 127.0.0.1 only.
 * It does what the app's XMPP client asks of its server: non-SASL login (jabber:iq:auth; any
 * password is taken, sign-in is not rebuilt) that records the device sent with it, the roster,
 * presence relay (with the app's own attributes kept) to the other devices of the same account,
 * the device-list IQ (http://lenovo.com/protocol/devices) answered with the account's other
 * signed-in devices, and routing of IQs (disco#info) and messages between the devices of one account. A
 * routed stanza keeps the "from" the client set, or gets the sender's JID when it has none.
 */
package com.lenovo.ms.deviceserver.stub;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmppServer {

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:]+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")");

    private final String domain;
    private final ServerSocket serverSocket;
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    /** roster items (raw item elements) per bare JID, keyed by the item's JID */
    private final Map<String, Map<String, String>> rosters = new LinkedHashMap<String, Map<String, String>>();
    private int counter;

    public XmppServer(String domain) throws IOException {
        this.domain = domain;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread("xmpp stand-in") {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Client client = new Client(serverSocket.accept());
                        clients.add(client);
                        new Thread(client, "xmpp stand-in client").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
        for (Client client : clients) {
            client.close();
        }
    }

    private synchronized int nextId() {
        return ++counter;
    }

    private static String bare(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return (slash < 0 ? jid : jid.substring(0, slash)).toLowerCase();
    }

    private static Map<String, String> attributes(String stanza) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        Matcher m = ATTRIBUTE.matcher(stanza.substring(0, stanza.indexOf('>')));
        while (m.find()) {
            map.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        return map;
    }

    private static String text(String stanza, String element) {
        Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(stanza);
        return m.find() ? m.group(1) : null;
    }

    /** Sets (or replaces) an attribute of the stanza's start tag. */
    private static String withAttribute(String stanza, String name, String value) {
        int end = stanza.indexOf('>');
        if (stanza.charAt(end - 1) == '/') {
            end--;
        }
        String head = stanza.substring(0, end).replaceAll("\\s" + name + "\\s*=\\s*('[^']*'|\"[^\"]*\")", "");
        return head + " " + name + "=\"" + value + "\"" + stanza.substring(end);
    }

    private List<Client> account(String bareJid, Client except) {
        List<Client> result = new ArrayList<Client>();
        for (Client client : clients) {
            if (client != except && client.jid != null && bare(client.jid).equals(bareJid)) {
                result.add(client);
            }
        }
        return result;
    }

    private Client find(String fullJid) {
        for (Client client : clients) {
            if (client.jid != null && client.jid.equalsIgnoreCase(fullJid)) {
                return client;
            }
        }
        return null;
    }

    private class Client implements Runnable {
        private final Socket socket;
        private Writer out;
        String jid;
        String device;
        String presence;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
                StringBuilder buffer = new StringBuilder();
                char[] chars = new char[4096];
                int depth = 0;
                int start = -1;
                int scanned = 0;
                int n;
                while ((n = in.read(chars)) > 0) {
                    buffer.append(chars, 0, n);
                    while (true) {
                        int open = buffer.indexOf("<", scanned);
                        int close = open < 0 ? -1 : buffer.indexOf(">", open);
                        if (close < 0) {
                            break;
                        }
                        String tag = buffer.substring(open, close + 1);
                        scanned = close + 1;
                        if (tag.startsWith("<?") || tag.startsWith("<!")) {
                            continue;
                        } else if (tag.startsWith("</")) {
                            depth--;
                            if (depth == 0) {
                                return;
                            }
                        } else if (depth == 0) {
                            depth = 1;
                            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                                    + nextId() + "' from='" + domain + "' version='1.0'>");
                            continue;
                        } else if (!tag.endsWith("/>")) {
                            if (depth == 1) {
                                start = open;
                            }
                            depth++;
                            continue;
                        } else if (depth == 1) {
                            start = open;
                        } else {
                            continue;
                        }
                        if (depth == 1) {
                            String stanza = buffer.substring(start, scanned);
                            buffer.delete(0, scanned);
                            scanned = 0;
                            handle(stanza);
                        }
                    }
                }
            } catch (IOException e) {
                // the device went away
            } finally {
                clients.remove(this);
                if (jid != null && presence != null) {
                    for (Client other : account(bare(jid), this)) {
                        other.send("<presence type=\"unavailable\" from=\"" + jid + "\"/>");
                    }
                }
                close();
            }
        }

        private void handle(String stanza) {
            Map<String, String> attributes = attributes(stanza);
            String name = stanza.substring(1).split("[\\s/>]", 2)[0];
            String to = attributes.get("to");
            if ("iq".equals(name)) {
                handleIq(stanza, attributes);
            } else if ("presence".equals(name)) {
                handlePresence(stanza, attributes);
            } else if ("message".equals(name) && to != null && jid != null) {
                route(stanza, to);
            }
        }

        private void route(String stanza, String to) {
            if (attributes(stanza).get("from") == null) {
                stanza = withAttribute(stanza, "from", jid);
            }
            if (to.indexOf('/') >= 0) {
                Client target = find(to);
                if (target != null && bare(target.jid).equals(bare(jid))) {
                    target.send(stanza);
                }
            } else {
                for (Client target : account(bare(to), this)) {
                    target.send(stanza);
                }
            }
        }

        private void handleIq(String stanza, Map<String, String> attributes) {
            String id = attributes.get("id");
            String type = attributes.get("type");
            if (stanza.contains("jabber:iq:auth") && "set".equals(type)) {
                jid = text(stanza, "username") + "@" + domain + "/" + text(stanza, "resource");
                int from = stanza.indexOf("<device>");
                int until = stanza.lastIndexOf("</device>");
                device = from < 0 || until < 0 ? null : stanza.substring(from + "<device>".length(), until);
                send("<iq type=\"result\" id=\"" + id + "\" to=\"" + jid + "\"/>");
            } else if (jid == null) {
                send("<iq type=\"error\" id=\"" + id + "\"><error code=\"401\" type=\"auth\"/></iq>");
            } else if (attributes.get("to") != null && !bare(attributes.get("to")).equals(domain)) {
                route(stanza, attributes.get("to"));
            } else if (stanza.contains("jabber:iq:roster")) {
                handleRoster(stanza, id, type);
            } else if (stanza.contains("http://lenovo.com/protocol/devices")) {
                StringBuilder reply = new StringBuilder("<iq type=\"result\" id=\"" + id + "\" to=\"" + jid
                        + "\"><query xmlns=\"http://lenovo.com/protocol/devices\">");
                for (Client client : account(bare(jid), this)) {
                    if (client.device != null) {
                        reply.append("<device jid=\"").append(client.jid).append("\">").append(client.device).append("</device>");
                    }
                }
                send(reply.append("</query></iq>").toString());
            } else {
                send("<iq type=\"result\" id=\"" + id + "\" to=\"" + jid + "\"/>");
            }
        }

        private void handleRoster(String stanza, String id, String type) {
            Map<String, String> roster;
            synchronized (rosters) {
                roster = rosters.get(bare(jid));
                if (roster == null) {
                    roster = new LinkedHashMap<String, String>();
                    rosters.put(bare(jid), roster);
                }
            }
            if ("set".equals(type)) {
                Matcher item = Pattern.compile("<item\\b.*?(/>|</item>)", Pattern.DOTALL).matcher(stanza);
                while (item.find()) {
                    String xml = item.group();
                    String itemJid = attributes(xml).get("jid");
                    if ("remove".equals(attributes(xml).get("subscription"))) {
                        roster.remove(itemJid);
                    } else {
                        if (attributes(xml).get("subscription") == null) {
                            xml = withAttribute(xml, "subscription", "none");
                        }
                        roster.put(itemJid, xml);
                    }
                    for (Client client : account(bare(jid), null)) {
                        client.send("<iq type=\"set\" id=\"push" + nextId() + "\" to=\"" + client.jid
                                + "\"><query xmlns=\"jabber:iq:roster\">" + xml + "</query></iq>");
                    }
                }
                send("<iq type=\"result\" id=\"" + id + "\" to=\"" + jid + "\"/>");
            } else {
                StringBuilder reply = new StringBuilder("<iq type=\"result\" id=\"" + id + "\" to=\"" + jid
                        + "\"><query xmlns=\"jabber:iq:roster\">");
                for (String xml : roster.values()) {
                    reply.append(xml);
                }
                send(reply.append("</query></iq>").toString());
            }
        }

        private void handlePresence(String stanza, Map<String, String> attributes) {
            if (jid == null) {
                return;
            }
            String type = attributes.get("type");
            String to = attributes.get("to");
            if (to != null) {
                // subscription requests and answers go to the other account's devices
                String relayed = withAttribute(stanza, "from", bare(jid));
                for (Client target : clients) {
                    if (target.jid != null && bare(target.jid).equals(bare(to))) {
                        target.send(relayed);
                    }
                }
                return;
            }
            boolean first = presence == null;
            String relayed = withAttribute(stanza, "from", jid);
            presence = "unavailable".equals(type) ? null : relayed;
            for (Client other : account(bare(jid), this)) {
                other.send(relayed);
                if (first && other.presence != null) {
                    send(other.presence);
                }
            }
        }
    }
}
