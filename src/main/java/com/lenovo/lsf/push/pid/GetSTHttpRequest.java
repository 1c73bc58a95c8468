/*
 * Requests a service ticket (ST) over HTTP GET using a granting-ticket value and a realm.
 * getRequest builds the URL from the server address looked up for "uss" plus the path and query;
 * the base class runs the request and dispatches to handleSuccess or handleError, and getTicket
 * then exposes the parsed result. The ticket field stays null unless a successful response was
 * parsed or setTicket was called.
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

public class GetSTHttpRequest extends AbstractHttpRequest {
	private static final String TAG = "GetSTHttpRequest";
	private String tgt = null;
    private String realm = null;
    private Context context = null;
    private Ticket ticket = null;
    public GetSTHttpRequest(HttpClient httpClient, String tgt, String realm,Context context) {
		super(httpClient);
		this.tgt = tgt;
		this.realm = realm;
		this.context =context;
	}
    

    @Override
    protected HttpUriRequest getRequest() {
        // The path and query are concatenated directly onto the looked-up base address, giving
        // base + "authen/1.2/st/get?lpstgt=T&realm=R&source=S".
        String str = PsServerInfo.queryServerUrl(context,"uss");
        str =str+"authen/1.2/st/get?" + "lpstgt" + "=" + tgt + "&" + "realm" + "=" + realm+
        		"&source="+Device.getSource(context);
        return generateGetRequest(str);
    }

	public Ticket getTicket() {
		return ticket;
	}

	@Override
	protected void handleError(HttpResponse httpResponse)throws RequestFailedException {
		StatusLine status = httpResponse.getStatusLine();
		String str = "";
        switch (status.getStatusCode()) {
        // A 400 body is parsed as an error result and logged as code:message, then the method
        // returns normally without throwing, so the ticket stays unset.
        case 400:
            try {
            	 ErrorResult errorResult = ErrorResult.parse(EntityUtils.toString(httpResponse
                         .getEntity()));
            	 str =errorResult.getCode()+":"+errorResult.getMessage();
                 Log.e(TAG,str);
            } catch (ParseException e) {
                throw new RequestFailedException("Parsing error result for request ST failed", e);
            } catch (IOException e) {
                throw new RequestFailedException("Reading error result for request ST failed", e);
            } 
            break;

        // Every other error status throws, carrying the full status line in the message.
        default:
            str = "Unknow Exception:" + status.toString();
            throw new RequestFailedException(str); 
        }		
	}

	@Override
	protected void handleSuccess(HttpResponse httpResponse)throws RequestFailedException {
		 try {
	            // ParseException and IOException here come from reading the entity; XML problems
	            // are handled inside Ticket.parse, which still returns a ticket object.
	            ticket = Ticket.parse(EntityUtils.toString(httpResponse.getEntity()));
				
			} catch (ParseException e) {
				throw new RequestFailedException("Parsing response for request ST failed", e);
			} catch (IOException e) {
				throw new RequestFailedException("Reading response for request ST failed", e);
			}
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}
    
    

}
