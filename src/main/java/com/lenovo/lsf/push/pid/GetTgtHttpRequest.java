/*
 * Requests a ticket-granting ticket (TGT) for a pid and password via HTTP POST. getRequest puts
 * the pid in the query string and sends the password plus device attributes as a form-style body;
 * after the base class executes it, handleSuccess parses the response into a Ticket and
 * handleError either logs a 400 error result or throws. Callers read the outcome through
 * getTicket, which stays null until a successful response is parsed.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.common.Device;
import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.http.RequestFailedException;
import com.lenovo.lsf.lds.PsServerInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class GetTgtHttpRequest extends AbstractHttpRequest {
    private static final String TAG = "GetTgtHttpRequest";
    private Context context = null;
    private String pid = null;
    private String password = null;
    private Ticket ticket = null;

    /**
     * Create a new request for a TGT ticket.
     * 
     * @param httpClient - the HttpClient for the request.
     * @param context - the Context for the request.
     * @param pid - the pid to authenticate with.
     * @param password - the password of the pid.
     */
    public GetTgtHttpRequest(HttpClient httpClient, Context context, String pid, String password) {
        super(httpClient);
        this.context = context;
        this.pid = pid;
        this.password = password;
    }

    @Override
    public HttpUriRequest getRequest() {
        // The device id is fetched once up front and used in the body below.
        String deviceid = Device.getDeviceId(context);
        String str = PsServerInfo.queryServerUrl(context,"uss");
        str = str
        		+"authen/1.2/tgt/pid/get"+"?"+ "pid" + "=" + pid;
        // Fields are joined with & in a fixed order, and each value is inserted exactly as
        // returned by Device, e.g. "password=P&source=S&...&lang=L".
        String body = "password" + "=" + password+"&"+
                "source" + "=" + Device.getSource(context)+"&"+
                "deviceidtype" + "=" + Device.getDeviceidType(context)+"&"+
                "deviceid" + "=" + deviceid+"&"+
                "devicecategory" + "=" + Device.getCategory(context)+"&"+
                "devicevendor" + "=" + Device.getManufacture(context)+"&"+
                "devicefamily" + "=" + Device.getFamily(context)+"&"+
                "devicemodel" + "=" + Device.getModel(context)+"&"+
                "lang" + "=" + Device.getLanguage(context)
                ;
        // The subscriber id is optional: when Device returns null the imsi field is left out
        // entirely rather than sent empty.
        String imsi= Device.getSubscriberId(context);
        if(imsi != null) {
        	body += "&" + "imsi" + "=" + imsi;
        }
        return generatePostRequest(str, body);
    }

    public Ticket getTicket() {
        return ticket;
    }

    @Override
    protected void handleError(HttpResponse httpResponse) throws RequestFailedException {
        StatusLine status = httpResponse.getStatusLine();
        String str = "";
        switch (status.getStatusCode() ) {
        // On 400 the error body is parsed and logged as code:message and the method returns
        // without throwing, leaving ticket null.
        case 400:
            try {
            	 ErrorResult errorResult = ErrorResult.parse(EntityUtils.toString(httpResponse
                         .getEntity()));
            	 str =errorResult.getCode()+":"+errorResult.getMessage();
                 Log.e(TAG,str);
            } catch (ParseException e) {
                throw new RequestFailedException("Parsing error result for request TGT failed", e);
            } catch (IOException e) {
                throw new RequestFailedException("Reading error result for request TGT failed", e);
            } 
            break;

        // Any other error status ends the request with a RequestFailedException holding the status
        // line.
        default:
            str = "Unknow Exception:" + status.toString();
            throw new RequestFailedException(str);
        
        }

    }

    @Override
    protected void handleSuccess(HttpResponse httpResponse) throws RequestFailedException {
        try {
            // Failures while reading the entity are rethrown as RequestFailedException; XML errors
            // inside the body do not reach here because Ticket.parse catches them.
            ticket = Ticket.parse(EntityUtils.toString(httpResponse.getEntity()));
            
        } catch (ParseException e) {
            throw new RequestFailedException("Parsing response for request TGT failed", e);
        } catch (IOException e) {
            throw new RequestFailedException("Reading response for request TGT failed", e);
        }

        
    }
}
