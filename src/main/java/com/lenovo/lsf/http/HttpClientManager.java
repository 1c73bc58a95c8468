package com.lenovo.lsf.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * One HttpClient per key, shared by callers on several threads (its connections are pooled), kept
 * until the last caller of the key shuts it down.
 */
public class HttpClientManager {

    private static final Map<String, HttpClient> clients = new HashMap<String, HttpClient>();

    private static final Map<String, Integer> users = new HashMap<String, Integer>();

    public static synchronized HttpClient getHttpClient(String key) {
        HttpClient client = clients.get(key);
        if (client == null) {
            client = new DefaultHttpClient(new PoolingClientConnectionManager());
            clients.put(key, client);
        }
        users.put(key, users.containsKey(key) ? users.get(key) + 1 : 1);
        return client;
    }

    public static synchronized void shutdown(String key) {
        Integer count = users.remove(key);
        if (count != null && count > 1) {
            users.put(key, count - 1);
            return;
        }
        HttpClient client = clients.remove(key);
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }

}
