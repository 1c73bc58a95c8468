/*
 * Stand-in for the push platform's servers (absent): the server-address lookup (LDS), the account
 * server's pid/TGT/ST calls the push client makes (USS) and the push broker (PSB: gettickets and
 * the long poll). One small HTTP server on 127.0.0.1 that answers from what it is given: pids it
 * registered or was told, services (SIDs) it was told, messages queued for a SID. As a broker does,
 * it keeps each message until a poll acknowledges an answer that carried it (a poll's "ack" is the
 * RepID of the last answer its client read), and hands it to every poll until then: an answer
 * written to a connection the client had already given up is not lost.
 */
package com.lenovo.lsf.push.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushServer {

    /** Lifetime of a push ticket, in milliseconds. */
    private static final long TICKET_LIFETIME = 7L * 24 * 3600 * 1000;

    private final ServerSocket serverSocket;

    private final List<Socket> sockets = new ArrayList<Socket>();

    private final Map<String, String> pids = new HashMap<String, String>();

    private final Set<String> tgts = new HashSet<String>();

    private final Set<String> sts = new HashSet<String>();

    private final Set<String> services = new HashSet<String>();

    private final List<String[]> queue = new ArrayList<String[]>();

    /** The messages each answer carried, by its RepID, until a poll acknowledges that RepID. */
    private final Map<String, List<String[]>> sent = new HashMap<String, List<String[]>>();

    private final List<String> requests = new ArrayList<String>();

    private int ack = 0;

    public PushServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread("PushServer") {
            public void run() {
                accept();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The base URL of every service, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
    }

    public synchronized void addPid(String pid, String password) {
        pids.put(pid, password);
    }

    /** A service that may hand out push tickets. */
    public synchronized void addService(String sid) {
        services.add(sid);
    }

    /** Queues a message for the next poll; it is kept until acknowledged. */
    public synchronized void queueMessage(String sid, String body) {
        queue.add(new String[] {sid, body});
        notifyAll();
    }

    /** Forgets every service ticket handed out, as when they expire. */
    public synchronized void expireServiceTickets() {
        sts.clear();
    }

    /** Request lines received so far, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        synchronized (this) {
            for (Socket socket : sockets) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
            notifyAll();
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                synchronized (this) {
                    sockets.add(socket);
                }
                Thread worker = new Thread("PushServer-connection") {
                    public void run() {
                        serve(socket);
                    }
                };
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            boolean keepAlive = true;
            while (keepAlive) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.length() == 0) {
                    break;
                }
                Map<String, String> headers = new HashMap<String, String>();
                for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                }
                int length = headers.containsKey("content-length")
                        ? Integer.parseInt(headers.get("content-length")) : 0;
                byte[] body = new byte[length];
                for (int read = 0; read < length; ) {
                    int n = in.read(body, read, length - read);
                    if (n < 0) {
                        throw new IOException("body cut short");
                    }
                    read += n;
                }
                String[] parts = requestLine.split(" ");
                String connection = headers.get("connection");
                keepAlive = parts.length > 2 && (parts[2].equals("HTTP/1.1")
                        ? !"close".equalsIgnoreCase(connection) : "keep-alive".equalsIgnoreCase(connection));
                synchronized (this) {
                    requests.add(requestLine);
                }
                String[] answer = handle(parts[0], parts[1], new String(body, "UTF-8"));
                byte[] content = answer[1].getBytes("UTF-8");
                out.write(("HTTP/1.1 " + answer[0] + "\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: "
                        + content.length + "\r\nConnection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n")
                        .getBytes("UTF-8"));
                out.write(content);
                out.flush();
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    /** Returns the status line's code and reason, and the body. */
    private String[] handle(String method, String uri, String body) throws IOException {
        if (uri.startsWith("http://")) {
            uri = uri.substring(uri.indexOf('/', "http://".length()));
        }
        int q = uri.indexOf('?');
        String path = q < 0 ? uri : uri.substring(0, q);
        Map<String, String> query = params(q < 0 ? null : uri.substring(q + 1));
        Map<String, String> form = params(body);
        if (path.endsWith("/addr/1.0/query")) {
            return ok("<Services><SID>" + query.get("sid") + "</SID><Address>" + getUrl()
                    + "</Address><TTL>3600</TTL></Services>");
        } else if (path.endsWith("/accounts/1.2/pid/new")) {
            String pid = "pid" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            addPid(pid, form.get("password"));
            return ok("pid=" + pid + "&password=" + form.get("password"));
        } else if (path.endsWith("/authen/1.2/tgt/pid/get")) {
            synchronized (this) {
                String password = pids.get(query.get("pid"));
                if (password == null || !password.equals(form.get("password"))) {
                    return error("400 Bad Request", "USS-0101", "unknown pid or wrong password");
                }
                return ok(ticket(tgts, "tgt", "lenovoid"));
            }
        } else if (path.endsWith("/authen/1.2/st/get")) {
            synchronized (this) {
                if (!tgts.contains(query.get("lpstgt"))) {
                    return error("400 Bad Request", "USS-0111", "invalid tgt");
                }
                return ok(ticket(sts, "st", query.get("realm")));
            }
        } else if (path.endsWith("/pushservice/2.0/gettickets")) {
            return getTickets(query);
        } else if (path.endsWith("/pushservice/2.1/poll") && method.equals("POST")) {
            return poll(query);
        }
        return new String[] {"404 Not Found", "<Error><Code>404</Code><Message>" + path + "</Message></Error>"};
    }

    private static String[] ok(String body) {
        return new String[] {"200 OK", body};
    }

    private static String[] error(String status, String code, String message) {
        return new String[] {status, "<Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>"};
    }

    private static String ticket(Set<String> issued, String prefix, String realm) {
        String value = prefix + UUID.randomUUID().toString().replace("-", "");
        issued.add(value);
        return "<TicketInfo><Realm>" + realm + "</Realm><Name>" + prefix + "</Name><Value>" + value
                + "</Value><TTL>3600</TTL></TicketInfo>";
    }

    private synchronized String[] getTickets(Map<String, String> query) {
        if (!sts.contains(query.get("lpsst"))) {
            return new String[] {"401 Unauthorized", "<Error><Code>401</Code><Message>invalid st</Message></Error>"};
        }
        StringBuilder sb = new StringBuilder("<Tickets>");
        for (String sid : query.get("sid").split(",")) {
            sb.append("<Ticket><SID>").append(sid).append("</SID>");
            if (services.contains(sid)) {
                sb.append("<Expired>").append(System.currentTimeMillis() + TICKET_LIFETIME).append("</Expired><Value>")
                        .append(UUID.randomUUID().toString().replace("-", "")).append("</Value>");
            } else {
                sb.append("<Error>SID_NOT_FOUND</Error>");
            }
            sb.append("</Ticket>");
        }
        return ok(sb.append("</Tickets>").toString());
    }

    /** Holds the poll until a message is queued or "max" seconds have passed. */
    private synchronized String[] poll(Map<String, String> query) {
        if (!sts.contains(query.get("lpsst"))) {
            return new String[] {"401 Unauthorized", "<Error><Code>401</Code><Message>invalid st</Message></Error>"};
        }
        long max = query.containsKey("max") ? Long.parseLong(query.get("max")) : 0;
        long deadline = System.currentTimeMillis() + max * 1000;
        List<String[]> acked = sent.remove(query.get("ack"));
        if (acked != null) {
            queue.removeAll(acked);
        }
        while (queue.isEmpty() && !serverSocket.isClosed() && System.currentTimeMillis() < deadline) {
            try {
                wait(Math.max(1, deadline - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
        }
        String repId = "R1:" + (++ack);
        StringBuilder sb = new StringBuilder("<Messages><RepID>").append(repId).append("</RepID>");
        for (String[] message : queue) {
            sb.append("<Message><SID>").append(message[0]).append("</SID><Body>").append(message[1])
                    .append("</Body></Message>");
        }
        sent.put(repId, new ArrayList<String[]>(queue));
        return ok(sb.append("</Messages>").toString());
    }
}
