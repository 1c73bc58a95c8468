/*
 * Base servlet for the request handlers. doGet, doPost and doHead check the caller's token, log,
 * call the _doGet, _doPost or _doHead hook a subclass overrides, and turn failures into a log
 * entry plus either a rethrow or a 500. doGet and doPost are final. init pulls a shared
 * ContentResolver and the Android Context from servlet-context attributes; the Context must be the
 * WebServerService, because the token check and the GET/HEAD wake hold cast it. GET responses may
 * be wrapped as JSONP, and static helpers cover stream copying, closing and small JSON result
 * bodies.
 */
package com.lenovo.ms.webserver.base;

import android.content.ContentResolver;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.deviceserver.devicediscovery.IDeviceDiscovery;
import com.lenovo.ms.deviceserver.security.SecurityService2;
import com.lenovo.ms.deviceserver.security.permission.model.Token;
import com.lenovo.ms.webserver.service.WebServerService;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "BaseServlet";
	/**
	 * Static, so one resolver is shared by every servlet; init fills it only while it is still
	 * null.
	 */
	public static ContentResolver resolver;
	public static final int IO_BUFFER_SIZE = 8*1024;
	/**
	 * Set in init from the servlet context; checkToken and the do methods cast it to
	 * WebServerService.
	 */
	public Context context;
	private ByteArrayOutputStream outbuffer = new ByteArrayOutputStream();
	private File file;
	/**
	 * Writer over the in-memory outbuffer, created in init; it writes into outbuffer rather than
	 * into the response.
	 */
	private PrintWriter pw = null;
	
	/**
	 * Null-safe close that swallows IOException; the failure is logged only while
	 * WebServerService.forceStop is true.
	 */
	public static void closeStream(final Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (final IOException e) {
			if (WebServerService.forceStop) {
				Log.e(TAG, "Could not close stream" + e);
			}
		}
	}
	
	/**
	 * Copies in 8 KiB chunks until read returns -1. Neither stream is closed or flushed here, so
	 * the caller owns both.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
	    byte[] b = new byte[IO_BUFFER_SIZE];
	    int read;
	    while ((read = in.read(b)) >= 0) {
	        out.write(b, 0, read);
	    }
	}

	/**
	 * Synchronized because one servlet instance serves concurrent requests and all of them share
	 * the file. The PrintStream truncates logcat.txt, so it holds only the latest stack trace. Any
	 * error while writing is dropped.
	 */
	private synchronized void fileLog(Exception e) {
		file = new File(context.getFilesDir() + "" + "/logcat.txt");
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			PrintStream ps = new PrintStream(file);
			e.printStackTrace(ps);
			ps.close();
		} catch (Exception e2) {

		}
	}

	/**
	 * Writes a bare body such as {"result":3} for result 3, labelled text/html in UTF-8; the
	 * writer is left open.
	 */
	public static void jsonSendError(HttpServletResponse resp, int result) throws IOException {
		resp.setCharacterEncoding("UTF-8");
		resp.setContentType("text/html; charset=utf-8");
		PrintWriter writer = resp.getWriter();
		writer.write("{\"result\":" + result +"}");
	}
	
	/**
	 * Same shape as jsonSendError, with the result fixed at 0.
	 */
	public static void jsonSendSucc(HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("UTF-8");
		resp.setContentType("text/html; charset=utf-8");
		PrintWriter writer = resp.getWriter();
		writer.write("{\"result\":0}");
	}

	/**
	 * The default hooks reply 501 Not Implemented; subclasses override the ones they serve.
	 */
	protected void _doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}

	protected void _doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}

	protected void _doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}
	
	/**
	 * Decides in this order: a loopback caller passes; then a /v1/device URI whose first path
	 * segment isAuth accepts; then a token parameter checked by the security service. A missing
	 * token, an absent service or a RemoteException yields false. Nothing is written to resp here.
	 */
	boolean checkToken(HttpServletRequest req, HttpServletResponse resp) {
		//check request token
		String t = req.getParameter("token");
		Log.i(TAG,"checkToken token present = "+!TextUtils.isEmpty(t));
		SecurityService2 security = ((WebServerService) context).getSecurityService();
		if (req.getRemoteAddr().equals("127.0.0.1")) {
			Log.i(TAG,"checkToken request.getRemoteAddr() = "+req.getRemoteAddr() +" return true ");
			return true;
		}
		// indexOf(...) == 0 means the URI starts with /v1/device. For path info /abc/x, the first
		// token abc goes to isAuth.
		if (req.getRequestURI().indexOf("/v1/device") == 0) {
			String v = req.getPathInfo();
			if (v != null && new StringTokenizer(v, "/").hasMoreTokens() && isAuth(new StringTokenizer(v, "/").nextToken())) {
				Log.i(TAG,"checkToken request.getRequestURI() = "+req.getRequestURI() +" return true ");
				return true;
			}
		}
		if (TextUtils.isEmpty(t)) {
			Log.i(TAG,"checkToken TextUtils.isEmpty(t) = "+TextUtils.isEmpty(t) +" return false");
			return false;
		} else {
			// The raw parameter is parsed into a Token, and all of its parts are passed to
			// isIssuedTokenValid, whose answer is returned unchanged.
			Token tO = new Token(t);
			if (security == null) {
				Log.i(TAG,"checkToken security = null or checkServiceType is false");
				return false;
			}
			try {
				boolean isIssuedTokenValid = security.isIssuedTokenValid(tO.getToken(), tO.getDeviceId(), tO.getServerAppId(), tO.getServerServiceType(), tO.getClientAppId());
				Log.i(TAG,"checkToken security.isIssuedTokenValid = "+isIssuedTokenValid );
				return isIssuedTokenValid;
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
	
	private boolean checkServiceType(String securityServiceType, String token) {
		IDeviceDiscovery discovery = null;
		boolean isEqual = false;
		if(securityServiceType.contains("v1/library"))
			securityServiceType = "v1/library";
		else if(securityServiceType.contains("v1/device"))
			securityServiceType = "v1/device";
		else if(securityServiceType.contains("v1/clipboard"))
			securityServiceType = "v1/clipboard";
		Token tO = new Token(token);
		discovery = ((WebServerService) context).getDeviceDiscoveryService();
		if (discovery == null ) {
			Log.i(TAG,"checkServiceType discovery = null");
			return false;
		} else {
			String serviceType = "";
			try {
				serviceType = discovery.getLocalDevice().getServiceUrl(tO.getServerAppId(), securityServiceType);
				Log.i(TAG,"checkServiceType serviceType = "+serviceType);
				Log.i(TAG,"checkServiceType token.getServerServiceType = "+tO.getServerServiceType());
				if (TextUtils.isEmpty(serviceType)) {
					return false;
				} else {
					isEqual = serviceType.equals(tO.getServerServiceType());
				}
			} catch (RemoteException e1) {
				e1.printStackTrace();
				return false;
			}
		}
		
		 return isEqual;
	}
	
	@Override
    protected final void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	    // The wake hold taken here is released in finally on every path, including the early 401
	    // return and the rethrows.
	    try {
	    	((WebServerService)context).addWakeHold();
	        	
	        if (!checkToken(req, resp)) {
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
	        Log.i(TAG, "doGet: URL = "+req.getRequestURI()+", QS = "+req.getQueryString());
	        
	        // With jsonp=cb the body becomes cb( ... ) across three writes: the prefix before
	        // _doGet, the subclass output, then the closing parenthesis after it.
	        boolean addWrapper = needAddWrapper(req);
	        if (addWrapper) {
	            resp.setCharacterEncoding("utf-8");
	            PrintWriter writer = resp.getWriter();
	            // keep only characters that are valid in a callback name
	            String jsonp = req.getParameterValues("jsonp")[0].replaceAll("[^\\w$.]", "");
	            writer.println(jsonp+"(");
	        }
            _doGet(req, resp);

            if (addWrapper) {
                PrintWriter writer = resp.getWriter();
                writer.println(")");
            }
            //content responses are not closed here
            if(!isContent(req)) {
            	resp.getWriter().close();
            }
	    } catch (javax.servlet.ServletException se) {
            Log.w(TAG, "ServletException occured: ",se);
            fileLog(se);
            throw se;
	    } catch (IOException ie){
	    	Log.w(TAG, "IOException occured: ",ie);
	    	fileLog(ie);
            throw ie;
	    } catch (Exception e) {
	    	Log.e(TAG, "Uncaught Exception occured: ",e);
	    	fileLog(e);
	    	resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
        	((WebServerService)context).releaseWakeHold();
            Log.i(TAG, "doGet: URL = "+req.getRequestURI()+", QS = "+req.getQueryString());
        }
    }

	/**
	 * Same flow as doGet, without the JSONP wrapper or the writer close. Unlike doGet and doPost
	 * it is not final, so a subclass may replace it wholesale.
	 */
	@Override
	protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
        	((WebServerService)context).addWakeHold();
        	
        	if (!checkToken(req, resp)) {
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
        	
	        Log.i(TAG, "doGet: URL = "+req.getRequestURI()+", QS = "+req.getQueryString());
			_doHead(req, resp);
	    } catch (javax.servlet.ServletException se) {
	    	Log.w(TAG, "ServletException occured: ",se);
	    	fileLog(se);
            throw se;
	    } catch (IOException ie){
	    	Log.w(TAG, "IOException occured: ",ie);
	    	fileLog(ie);
            throw ie;
	    } catch (Exception e) {
	    	Log.e(TAG, "Uncaught Exception occured: ",e);
			fileLog(e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
        	((WebServerService)context).releaseWakeHold();
            Log.i(TAG, "doGet: URL = "+req.getRequestURI()+", QS = "+req.getQueryString());
        }
	}
 
	/**
	 * Same token check and error handling as doGet, but with no wake hold and no JSONP wrapper.
	 */
	@Override  
	protected final void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
        	if (!checkToken(req, resp)) {
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
        	
        	Log.i(TAG, "doPost: URL = "+req.getRequestURI()+", QS = "+req.getQueryString());
			_doPost(req, resp);
        } catch (javax.servlet.ServletException se) {
        	Log.w(TAG, "ServletException occured: ",se);
			fileLog(se);
            throw se;
        } catch (IOException ie){
        	Log.w(TAG, "IOException occured: ",ie);
            fileLog(ie);
            throw ie;
        } catch (Exception e) {
        	Log.e(TAG, "Uncaught Exception occured: ",e);
			fileLog(e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            Log.i(TAG, "doPost: URL = "+req.getRequestURI()+", QS = "+req.getQueryString());
        }
	}
	
	/**
	 * Returns the buffered writer made in init, not the response writer; it is null before init.
	 */
	public PrintWriter getWriter() {
	    return this.pw;
	}
	
	/**
	 * super.init runs first so getServletContext is available; the two attribute keys must already
	 * be set by the hosting server, or the fields stay null.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
        if (resolver == null) { 
            resolver = (ContentResolver) getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
        }
		if (context == null) { 
			context = (Context) getServletContext().getAttribute("org.mortbay.ijetty.context");
		}
        this.pw = new PrintWriter(this.outbuffer);
    }

	/**
	 * This base version rejects every segment, so the /v1/device shortcut in checkToken only opens
	 * when a subclass overrides it.
	 */
	protected boolean isAuth(String content) {
		return false;
	}

	/**
	 * True when the second path segment is thumbnail or content, as in /photo/content/5. A single
	 * segment such as /photo makes the second nextToken throw, which is caught and read as false.
	 */
	boolean isContent(HttpServletRequest req) {
		String subpath = req.getPathInfo();
		if (TextUtils.isEmpty(subpath)) {
			return false;
		} else {
			try {
				StringTokenizer st = new StringTokenizer(subpath, "/");
				String type = st.nextToken();
				String path = st.nextToken();
				if (TextUtils.isEmpty(type) || TextUtils.isEmpty(path)) {
					return false;
				}
				if (path.equals("thumbnail") || path.equals("content")) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * JSONP applies only to non-content requests that carry a non-empty jsonp parameter; doGet
	 * then reads the first jsonp value.
	 */
	boolean needAddWrapper(HttpServletRequest req) {
		boolean isContent = isContent(req);
		if (isContent) {
			return false;
		}
		String jsonp = req.getParameter("jsonp");
		return !TextUtils.isEmpty(jsonp);
    }
}
