// Stand-in for the feedback collection server (http://api.example/fbapi/commit/), which can't be
// had here. It listens on 127.0.0.1 only, takes each POSTed JSON feedback, keeps it and answers
// {"result":true}. Point the app at it with the "feedback" preference "commit_url".
package com.lenovo.ms.feedback.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class FeedBackServer implements Runnable {

    private final ServerSocket serverSocket;
    private final List<String> received = new ArrayList<String>();

    public FeedBackServer() throws IOException {
        serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "FeedBackServer");
        thread.setDaemon(true);
        thread.start();
    }

    public String getCommitUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/fbapi/commit/";
    }

    /** The JSON bodies received so far, oldest first. */
    public synchronized List<String> getReceived() {
        return new ArrayList<String>(received);
    }

    public void close() throws IOException {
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
            } catch (IOException e) {
                // closed, or a broken client: go on with the next one
            }
        }
    }

    private void handle(Socket socket) throws IOException {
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
        String requestLine = lines[0];
        int length = 0;
        for (String line : lines) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String status;
        String answer;
        if (requestLine != null && requestLine.startsWith("POST /fbapi/commit/")) {
            synchronized (this) {
                received.add(new String(body, 0, read, "UTF-8"));
            }
            status = "200 OK";
            answer = "{\"result\":true}";
        } else {
            status = "404 Not Found";
            answer = "{\"result\":false}";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(bytes);
        out.flush();
    }
}
