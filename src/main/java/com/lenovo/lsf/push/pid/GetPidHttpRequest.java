package com.lenovo.lsf.push.pid;

import android.content.Context;

import com.lenovo.lsf.common.Device;
import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.http.RequestFailedException;
import com.lenovo.lsf.lds.PsServerInfo;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Registers this device as a pid with the account server. The answer is "pid=...&password=...".
 */
public class GetPidHttpRequest extends AbstractHttpRequest {

    private Context context = null;

    private String pid = null;

    private String password = null;

    public GetPidHttpRequest(HttpClient httpClient, Context context) {
        super(httpClient);
        this.context = context;
        this.password = Long.toHexString(new SecureRandom().nextLong());
    }

    @Override
    protected HttpUriRequest getRequest() {
        String str = PsServerInfo.queryServerUrl(context, "uss");
        str = str + "accounts/1.2/pid/new?" + "deviceidtype" + "=" + Device.getDeviceidType(context)
                + "&" + "deviceid" + "=" + Device.getDeviceId(context);
        String body = "password" + "=" + password + "&" +
                "lang" + "=" + Device.getLanguage(context) + "&" +
                "devicecategory" + "=" + Device.getCategory(context) + "&" +
                "devicevendor" + "=" + Device.getManufacture(context) + "&" +
                "devicefamily" + "=" + Device.getFamily(context) + "&" +
                "devicemodel" + "=" + Device.getModel(context) + "&" +
                "source" + "=" + Device.getSource(context);
        return generatePostRequest(str, body);
    }

    public String getPassword() {
        return password;
    }

    public String getPid() {
        return pid;
    }

    @Override
    protected void handleError(HttpResponse httpResponse) throws RequestFailedException {
        throw new RequestFailedException("Unknow Exception:" + httpResponse.getStatusLine().toString());
    }

    @Override
    protected void handleSuccess(HttpResponse httpResponse) throws RequestFailedException {
        try {
            Map<String, String> params = parseParams(EntityUtils.toString(httpResponse.getEntity()).trim());
            pid = params.get("pid");
            if (params.get("password") != null) {
                password = params.get("password");
            }
        } catch (ParseException e) {
            throw new RequestFailedException("Parsing response for request PID failed", e);
        } catch (IOException e) {
            throw new RequestFailedException("Reading response for request PID failed", e);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new RequestFailedException("Parsing response for request PID failed", e);
        }
    }
}
