/*
 * Issues HTTP GET requests with the Apache HttpClient and returns the body either as an open
 * stream or as a UTF-8 string. Each request builds its own DefaultHttpClient with 10-second
 * connect and read timeouts. execute returns null instead of throwing when the status is not 200
 * or the request fails, and shuts that client's connection manager down. fetchString passes the
 * stream to readStreamAsString, which turns a null stream into a null result, so callers see null
 * for any failure.
 */
package com.lenovo.ms.webserver.clip;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpParams;

/**
 * HTTP请求帮助类。
 * <p>
 * 提供打开文件流，读取字符串信息和请求数据。
 *
 */
public class HttpHelper {

    private static String LOG_TAG = "HttpHelper";

    /**
     * Created lazily on the first getInstance call. The helper keeps no per-request state.
     */
    private static HttpHelper sharedInstance;

    /**
     * 获取HttpHelper的实例。
     * 
     * @return HttpHelper的实例。
     */
    public static HttpHelper getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new HttpHelper();
        }

        return sharedInstance;
    }

    /**
     * 执行一次HTTP请求。
     * 
     * @param request HTTP Uri请求。
     * @return 请求结果。
     */
    private InputStream execute(HttpUriRequest request) {
        // 获取HTTP连接客户端。
        HttpClient client = createClient();

        // 设置Http头信息。
        request.setHeader("Content-Type", "text/xml; charset=utf-8");

        InputStream in = null;
        try {
            // 执行请求。
        	HttpResponse resp = client.execute(request);
            // Only status 200 yields a stream. On success the client is left open because the
            // caller still reads from the returned content stream.
            if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
	            // 获取请求结果流。
	            in = resp.getEntity().getContent();
            }
            else
            {
            	Log.w(LOG_TAG, "Http status is not 200!");
            	client.getConnectionManager().shutdown();
            }
        }
        catch(IOException ie)
        {
        	Log.w(LOG_TAG, "connection was aborted!", ie);
        	client.getConnectionManager().shutdown();
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "connection was aborted!", e);
            client.getConnectionManager().shutdown();
        }

        return in;
    }

    /**
     * 读取流作为字符串。
     * <p>
     * 注意：读取完成后，会自动关闭输入流。
     * 
     * @param in 输入流。
     * @return 字符串数据。
     */
    public static String readStreamAsString(InputStream in) {
    	// A null stream, as execute returns on failure, gives null rather than an exception.
    	if ( in == null ) {
    		return null;
    	}
    	
        String result = null;

        // 输入流读取的缓存。
        byte[] buffer = new byte[2 * 1024];

        // 创建输出流，存储字符串。
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // 读取到末尾。
            int length = 0;
            // Reads up to 2048 bytes at a time until read returns -1, so a 5000-byte body needs at
            // least three reads (2048 + 2048 + 904).
            while ((length = in.read(buffer)) > 0) {
                // 存储数据到数据流
                out.write(buffer, 0, length);
            }

            // 转换为字符串
            result = new String(out.toByteArray(), "UTF-8");
        }
        catch (IOException e) {
            Log.w(LOG_TAG, "stream is closed or another exception occurs!", e);

            result = null;
        }
        finally {
            // 关闭输入流。
            try {
                // Both streams are closed in every case, including after a read error, so the
                // caller must not reuse in.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e1) {
                Log.w(LOG_TAG, "close stream exception!", e1);
            }
        }

        return result;
    }

    /**
     * 创建HTTP请求客户端。
     * 
     * @return 可用的HTTP请求客户端。
     */
    private HttpClient createClient() {
        // HTTP Client
        HttpClient client = new DefaultHttpClient();

        // 设置连接参数
        HttpParams interConnParams = client.getParams();

        HttpConnectionParamBean params = new HttpConnectionParamBean(interConnParams);
        params.setConnectionTimeout(10 * 1000);// 设置连接时间为10秒
        params.setSoTimeout(10 * 1000);// 设置响应时间为10秒
        
        return client;
    }

    /**
     * 使用HTTP请求方式打开文件流。
     * 
     * @param uri 文件请求地址。
     * @return 返回文件流。
     */
    private InputStream openGetStream(String uri) {
        // 创建HTTP GET请求。
        HttpGet request = new HttpGet(uri);

        return execute(request);
    }

    /**
     * 打开文件流，采用Http Get请求方式。
     * 
     * @param uri 文件请求地址。
     * @return 返回文件流。
     */
    public InputStream openStream(String uri) {
        // Returns null on any failure, as execute does.
        return openGetStream(uri);
    }

    /**
     * 获取字符串数据。
     * <p>
     * 注意：使用Http Get请求方式。
     * 
     * @param uri 字符串数据地址。
     * @return 字符串数据。
     */
    public String fetchString(String uri) {
        // 获取请求结果流。
        InputStream in = openGetStream(uri);

        // 将结果流转换为字符串。
        return readStreamAsString(in);
    }
}
