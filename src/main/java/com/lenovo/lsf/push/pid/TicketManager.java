/*
 * Obtains and caches a service ticket (ST) for one realm, fetching a ticket-granting ticket (TGT)
 * first when needed. Both tickets are restored from preferences at construction, kept in fields,
 * and saved back after successful fetches. getSt is the entry point: it refreshes the TGT through
 * getTgt and then requests the ST with the TGT value, sharing one HTTP client that it shuts down
 * afterwards.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.http.HttpClientManager;
import com.lenovo.lsf.http.RequestFailedException;

import org.apache.http.client.HttpClient;

public class TicketManager {
    private static final String TAG = "TicketManager";

    private static final String KEY_REQUEST_TICKET = "RequestTicket";

    private static final String STORE_NAME_TGT = "tickettgt";

    private static final String STORE_NAME_ST_PREFIX = "ticketst.";

    Ticket st = null;

    Ticket tgt = null;

    Context context = null;

    String realm = null;

    String storeNameForST = null;

    public TicketManager(Context context, String realm) {
        this.context = context;
        this.realm = realm;
        // Each realm gets its own ST store, e.g. realm "abc" uses "ticketst.abc"; the TGT store is
        // shared by all realms.
        this.storeNameForST = STORE_NAME_ST_PREFIX + realm;
        this.st = Ticket.restore(context, storeNameForST);
        this.tgt = Ticket.restore(context, STORE_NAME_TGT);
    }

    /**
     * Refreshes only when forced, missing or expired; a missing pid or a failed request sets tgt
     * to null. The result is also left in the tgt field, which getSt reads instead of the return
     * value.
     */
    private Ticket getTgt(HttpClient httpClient,boolean isRetry) throws RequestFailedException {

        if (isRetry||tgt == null||tgt.isExpired()) {
        	String pid = PidManager.getPid(context,httpClient);
        	String password = PidManager.getPassword(context);
        	if(pid!=null){
        	
            GetTgtHttpRequest request = new GetTgtHttpRequest( httpClient,
                    context, pid, password);
            if (request.execute(true)) {
                tgt = request.getTicket();
                if (tgt != null) {
                    tgt.save(context, STORE_NAME_TGT);
                }
            } else {
                tgt = null;
            }
        } else {
            tgt = null;
        }
        }
        return tgt;
    }

    public String getSt(boolean isRetry) {
        if (isRetry||st == null||st.isExpired()) {
            try {
                HttpClient httpClient = HttpClientManager.getHttpClient(KEY_REQUEST_TICKET);
                // Cleared before refreshing so that any failure leaves it null rather than stale.
                st = null;
                getTgt(httpClient,isRetry);
                if (tgt != null) {
                    GetSTHttpRequest request = new GetSTHttpRequest(httpClient,
                            tgt.getValue(), realm, context);
                    if (request.execute(true)) {
                        st = request.getTicket();
                    }else{
                    	// Retries once with isRetry true, which forces a new TGT; the nested call
                    	// sets the st field and shuts the client down itself before this call's
                    	// finally shuts it down again.
                    	if(!isRetry){
                    		 // retry once, forcing a fresh TGT
                    		getSt(true);
                    	}                                         
                    }
                }
            }catch (RequestFailedException e) {
                st = null;
                Log.e(TAG,e.getMessage());
            } finally{
                HttpClientManager.shutdown(KEY_REQUEST_TICKET);
            }
        }

		// Saved on every successful return, including when the cached ST was still valid.
		if (st != null) {
			st.save(context, storeNameForST);
			return st.getValue();
		} else {
			return null;
		}
    }
}
