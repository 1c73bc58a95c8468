/*
 * Builds the GET request that asks a directory service where a service id lives, identifying the
 * device by id type and id. A 200 reply is parsed into a ServerAddress, which getServerAddress
 * then returns. A 400 reply is tolerated and makes execute return false; any other non-200 status
 * throws. The directory base URL can be replaced through setLdsDefault before execute.
 */
package com.lenovo.lsf.lds;

import android.content.Context;

import com.lenovo.lsf.common.Device;
import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.http.RequestFailedException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class QueryAddressRequest extends AbstractHttpRequest {

    private static final String URL_LDS_PATH = "addr/1.0/query?";

    /**
     * Base URL of the directory service. The query path is appended directly, so a replacement
     * must end with '/'.
     */
    private String              ldsDefault   = "http://lds.service.example/";

    private Context             context      = null;

    private ServerAddress       serverAddr   = null;

    private long                serverDate   = 0;

    private String              sid          = null;

    public QueryAddressRequest(HttpClient httpClient, Context context, String sid) {
        super(httpClient);
        this.context = context;
        this.sid = sid;
    }
    
    public String getLdsDefault(){
    	return this.ldsDefault;
    }

    @Override
    protected HttpUriRequest getRequest() {
        // For sid rpsb001 this yields the base followed by addr/1.0/query?sid=rpsb001&didt=<id
        // type>&did=<device id>. The sid and device values are appended without URL-encoding.
        StringBuilder sb = new StringBuilder();
        sb.append(ldsDefault).append(URL_LDS_PATH).append("sid=").append(sid)
          .append("&didt=").append(Device.getDeviceidType(context))
          .append("&did=").append(Device.getDeviceId(context));
        return generateGetRequest(sb.toString());
    }
    
    public ServerAddress getServerAddress(){
    	return this.serverAddr;
    }
    
    public long getServerDate(){
    	return this.serverDate;
    }

    @Override
    protected void handleError(HttpResponse response) throws RequestFailedException {
        int code = response.getStatusLine().getStatusCode();
        if (code != HttpStatus.SC_BAD_REQUEST) {
            throw new RequestFailedException("Unknow Exception:" + response.getStatusLine().toString());
        }
    }

    @Override
    protected void handleSuccess(HttpResponse response) throws RequestFailedException {
        try {
            // ServerAddress.parse returns null on malformed XML, so serverAddr can be null even
            // after a 200.
            serverAddr = ServerAddress.parse(EntityUtils.toString(response.getEntity()));
        } catch (ParseException pe) {
            throw new RequestFailedException("Parsing response for request ST failed", pe);
        } catch (IOException e) {
            throw new RequestFailedException("Reading response for request ST failed", e);
        }
    }
    
    public void setLdsDefault(String lds){
    	this.ldsDefault = lds;
    }
    
    public void setServerAddress(ServerAddress address){
    	this.serverAddr = address;
    }

}
