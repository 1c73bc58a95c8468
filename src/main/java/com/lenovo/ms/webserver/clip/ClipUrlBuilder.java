package com.lenovo.ms.webserver.clip;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;

public class ClipUrlBuilder
{

    private static HttpHelper httpHelper = HttpHelper.getInstance();

    /**
     * 获取浏览数据
     * @param hostAddress host地址
     * @param type 内容类型
     * @param parentId 父id
     * @param token token
     * @return 返回字符串
     * @throws ClientProtocolException ClientProtocolException
     * @throws IOException IOException
     */
    public static String fetchBrowseJson(String hostAddress, String type, String parentId,
            String token) throws ClientProtocolException, IOException {
        StringBuilder builder = new StringBuilder();

        builder.append(hostAddress);
        builder.append("/v1/library/");
        builder.append(type);
        builder.append("/browse?parent=");

        String pattern = URLEncoder.encode(parentId);

        builder.append(pattern);
        builder.append("&start=0&count=-1");

        if (!TextUtils.isEmpty(token))
        {
            builder.append("&token=");
            builder.append(token);
        }

        return httpHelper.fetchString(builder.toString());
    }

    /**
     * 获取流
     * @param hostAddress host地址
     * @param type 内容类型
     * @param id id
     * @param token token
     * @return 返回输入流
     * @throws ClientProtocolException ClientProtocolException
     * @throws IOException IOException
     */
    public static InputStream openContentStream(String hostAddress, String type, String id,
            String token) throws ClientProtocolException, IOException {

        StringBuilder builder = new StringBuilder();

        builder.append(hostAddress);
        builder.append("/v1/library/");
        builder.append(type);
        builder.append("/content?id=");

        String pattern = URLEncoder.encode(id);

        builder.append(pattern);

        if (!TextUtils.isEmpty(token))
        {
            builder.append("&token=");
            builder.append(token);
        }

        return httpHelper.openStream(builder.toString());
    }

}
