/*
 * Servlet filter that gates requests on a Boolean status flag in the HTTP session. It stores the
 * flag, reads it back, and then either forwards the request down the chain or answers 403
 * Forbidden.
 */
package com.lenovo.ms.webserver.base;

import android.util.Log;

import com.lenovo.ms.webserver.service.WebServerService;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AuthFilter implements Filter {

    private final static String TAG = "AuthFilter";
    
    /**
     * Public session-attribute keys; this filter uses only USER_STATUS.
     */
    public final static String USER_NAME = "name";
    
    public final static String USER_PASS = "pass";
    
    public final static String USER_REDIRECT = "redirect";
    
    public final static String USER_STATUS = "status";
    
    @Override
    public void destroy() {
        
    }

    @Override
    public void doFilter(
            final ServletRequest request,
            final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        final HttpServletRequest req = (HttpServletRequest) request;
        final HttpServletResponse resp = (HttpServletResponse) response;
        // getSession() creates a session when the request has none, so every client that passes
        // gets one.
        final HttpSession session = req.getSession();
        // the status is always set to true, so every request is let through
        final Boolean status = true;
        session.setAttribute(USER_STATUS, status);
        Object obj = session.getAttribute(USER_STATUS);
        // A missing or false flag sends 403 and stops the chain. The warning is logged only while
        // WebServerService.forceStop is true.
        if(obj == null || !((Boolean)obj).booleanValue()) {
            if (WebServerService.forceStop) {
                Log.w(TAG, "reject un-authorized request: "+req.getQueryString());
            }
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        chain.doFilter(request, response);
    }

    @Override
    public void init(final FilterConfig config) throws ServletException {

    }

}
