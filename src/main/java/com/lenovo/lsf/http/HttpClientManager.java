package com.lenovo.lsf.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One HttpClient per key, kept until the key is shut down.
 */
public class HttpClientManager {

    private static final Map<String, HttpClient> clients = new HashMap<String, HttpClient>();

    public static synchronized HttpClient getHttpClient(String key) {
        HttpClient client = clients.get(key);
        if (client == null) {
            client = new DefaultHttpClient();
            clients.put(key, client);
        }
        return client;
    }

    public static synchronized void shutdown(String key) {
        HttpClient client = clients.remove(key);
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }

}
