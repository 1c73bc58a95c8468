// Stand-in for the "homesync" service of a home computer (the backup target), which can't be had
// here. It listens on 127.0.0.1 only under /v1/homesync/ and answers info, startsync, progress and
// cancel. On startsync it pulls each listed music and video item from the phone's content library
// (<library>/v1/library/<type>/content?id=<id>, the app's own web server) into its folder, and
// progress reports the bytes copied so far. Photo albums are counted as skipped.
package com.lenovo.ms.backup.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HomeSyncServer implements Runnable {

    private final ServerSocket serverSocket;
    private final File folder;
    private final String library;
    private final List<String> requests = new ArrayList<String>();

    private long totalItems, totalSize, completedItems, completedSize, skippedItems;
    private volatile boolean cancelled;
    private volatile boolean copying;

    /**
     * @param folder  where the copies go
     * @param library base of the phone's web server, e.g. http://127.0.0.1:9090
     */
    public HomeSyncServer(File folder, String library) throws IOException {
        this.folder = folder;
        this.library = library;
        folder.mkdirs();
        serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "HomeSyncServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The address a device entry "homesync" carries. */
    public String getAddress() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/v1/homesync/";
    }

    /** Request lines received so far, e.g. "GET /v1/homesync/progress?...". */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public void close() throws IOException {
        cancelled = true;
        serverSocket.close();
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                try {
                    handle(socket);
                } finally {
                    socket.close();
                }
            } catch (Exception e) {
                // closed, or a broken client: go on with the next one
            }
        }
    }

    private void handle(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        String[] lines = head.toString().split("\r\n");
        int length = 0;
        for (String line : lines) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        for (int read = 0; read < length;) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String[] request = lines[0].split(" ");
        String path = request.length > 1 ? request[1] : "";
        synchronized (this) {
            requests.add(request[0] + " " + path);
        }
        String command = path.replaceFirst("^.*/v1/homesync/", "").replaceFirst("\\?.*$", "");
        JSONObject answer = new JSONObject();
        if (command.equals("info")) {
            answer.put("result", 0).put("path", folder.getAbsolutePath());
        } else if (command.equals("startsync")) {
            startCopy(new JSONObject(new String(body, "UTF-8")));
            answer.put("result", 0);
        } else if (command.equals("progress")) {
            synchronized (this) {
                answer.put("result", 0).put("total_items", totalItems).put("total_size", totalSize)
                        .put("transferring_items", 0).put("transferring_size", 0)
                        .put("completed_items", completedItems).put("completed_size", completedSize)
                        .put("skipped_items", skippedItems).put("skipped_size", 0)
                        .put("current_state", copying ? 3 : 5);
            }
        } else if (command.equals("cancel")) {
            cancelled = true;
            answer.put("result", 0);
        } else {
            answer.put("result", 1);
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(bytes);
        out.flush();
    }

    private void startCopy(JSONObject sync) throws Exception {
        final List<JSONObject> items = new ArrayList<JSONObject>();
        final List<String> types = new ArrayList<String>();
        JSONArray targets = sync.getJSONArray("specific_targets");
        synchronized (this) {
            totalItems = totalSize = completedItems = completedSize = skippedItems = 0;
            for (int i = 0; i < targets.length(); i++) {
                JSONObject target = targets.getJSONObject(i);
                JSONArray list = target.optJSONArray("items");
                for (int j = 0; list != null && j < list.length(); j++) {
                    items.add(list.getJSONObject(j));
                    types.add(target.getString("type"));
                    totalItems++;
                    totalSize += list.getJSONObject(j).getLong("file_size");
                }
                JSONArray albums = target.optJSONArray("containers");
                skippedItems += albums == null ? 0 : albums.length();
            }
            cancelled = false;
            copying = true;
        }
        new Thread("HomeSyncCopy") {
            public void run() {
                for (int i = 0; i < items.size() && !cancelled; i++) {
                    try {
                        copy(types.get(i), items.get(i));
                    } catch (Exception e) {
                        break;
                    }
                }
                copying = false;
            }
        }.start();
    }

    private void copy(String type, JSONObject item) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(library + "/v1/library/" + type
                + "/content?id=" + item.getString("id")).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            data.write(buffer, 0, n);
        }
        in.close();
        FileOutputStream out = new FileOutputStream(new File(folder, item.getString("file_name")));
        data.writeTo(out);
        out.close();
        synchronized (this) {
            completedItems++;
            completedSize += data.size();
        }
    }
}
