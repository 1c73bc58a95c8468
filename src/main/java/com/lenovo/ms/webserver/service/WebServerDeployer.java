package com.lenovo.ms.webserver.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.deployer.ContextDeployer;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.handler.DefaultHandler;
import org.mortbay.jetty.handler.HandlerCollection;

import com.lenovo.ms.webserver.utility.ZipUtils;

public class WebServerDeployer {

	private final class ServerEventHandler extends android.os.Handler {
		public ServerEventHandler(Looper looper) {
			super(looper);
		}
		
		/**
		 * Runs on the HandlerThread created in initJettyServerHandler, so start and shutdown
		 * events are handled one at a time, in queue order.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SERVER_START_EVENT) {
				Log.d(logTag, "WebServerDeployer() :: ServiceHandler() : SERVER_START_EVENT");
				initServer();
				try {
					// States 7 and 8 go straight to onServerStateChanged and are never stored in
					// serverState, so stopServer and internalInitServer never see them.
					onServerStateChanged(7);
					// ipAddress is set only by a start that found an address, and stopJetty
					// clears it, so a start event after a stop restarts the server again.
					if (ipAddress == null) {
						restartServer();
					}
					onServerStateChanged(8);
				} finally {
					Log.d(logTag, "start server finish!!!");
				}
			} else if (msg.what == SERVER_SHUTDOWN_EVENT) {
				Log.d(logTag, "WebServerDeployer() :: ServiceHandler() : SERVER_SHUTDOWN_EVENT");
				stopServer();
			}
		}
	}
	
	
	static {
		/* turn off Jetty's file alias checks */
		System
				.setProperty(
						"org.mortbay.util.FileResource.checkAliases",
						"false");
	}

	/**
	 * Static, so every new WebServerDeployer overwrites them for all instances.
	 */
	public static String jettyDir;
	public static String versionFile;
	public static String webRootDir;

    /* local tag for logging */
    static String logTag = "WebServer";

    /* specific message to represent server shutdown event */
    public static final int SERVER_SHUTDOWN_EVENT = 3;

    /* specific message to represent server start event */
    public static final int SERVER_START_EVENT = 4;

    /**
     * current server state: 0 initial, 1 initializing, 2 initialized,
     * 3 restarting, 4 running, 5 stopping, 6 stopped, -1 initialization
     * failed, -2 start failed
     */
    private int serverState = 0;

    /* stuff related to jetty */
    private Server jettyServer;
    private ContextHandlerCollection contextCollection;
    private WebServerService service = null;
    private InetAddress ipAddress = null;
    ServerEventHandler serverHandler;
    Looper looper;

    /**
     * Resets the network flag that startJetty sets to false when no IPv4 address is found.
     */
    public WebServerDeployer(WebServerService service) {
    	this.service = service  ;
        service.setStartServerNetState(true);
        /* make sure jetty dir variables' are initialised */
        jettyDir = service.getFilesDir().getAbsolutePath() + "/"
                + "web";
        // With getFilesDir() at "/x/files": jettyDir "/x/files/web", versionFile
        // "/x/files/web/ws_version", webRootDir "/x/files/web/webapps/root".
        versionFile = jettyDir + "/ws_version";
        webRootDir = jettyDir + "/" + "webapps" + "/" + "root";
        
        Log.d(logTag, "WebServerDeployer()  :   JETTY_DIR : " + jettyDir + "  ,  VERSION_FILE_NAME : " + versionFile + "  ,  WEB_ROOT_DIR : " + webRootDir);
        
        /* create a thread and make it handle all future server events */
        initJettyServerHandler();
    }

    /**
     * Configures a default (non-secure) listener to read for client connections
     * on port 9090
     * 
     */
    private void configureSocketConnector(Server jettyServer) {
    	 Log.d(logTag, "WebServerDeployer() :: configurateSocketConnector()");
        if (jettyServer == null) {
            throw new NullPointerException("server is null");
        }
        // here, for Android we configure a socket listener
        SocketConnector socketConnector = new SocketConnector();

        // Host and port come from the settings: by default every interface, port 9090.
        // setConnectors replaces any connector set before.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(service);
        socketConnector.setHost(settings.getString("web_server_host", null));
        socketConnector.setPort(settings.getInt("web_server_port", 9090));
        
        jettyServer.setConnectors(new Connector[] { socketConnector });
    }

    /**
     * Configures the server in such a way that webpages and
     * CGI will be read from the "webapps" dir within the working directory of
     * android app.
     * 
     * @param jettyServer
     *            an instance of http server
     * @param ctxHandlerCollection
     *            web context object
     */
    private void configureWebAppDeployer(Server jettyServer,
            ContextHandlerCollection ctxHandlerCollection) {
    	 Log.d(logTag, "WebServerDeployer() :: configurateWebAppDeployer()");
        if (jettyServer == null) {
            throw new NullPointerException("server is null");
        }
        ServiceWebAppDeployer webAppContext = null;
        File jettyDirFile = new File(jettyDir);
        File webappsDirFile = new File(jettyDirFile,
                "webapps");
        // Without a webapps directory no deployer is added, and the server serves only from
        // contexts or the DefaultHandler.
        if (webappsDirFile.exists()) {
            webAppContext = new ServiceWebAppDeployer();
            webAppContext.setWebAppDir(jettyDir + "/"
                    + "webapps");
            webAppContext.setDefaultsDescriptor(jettyDir + "/"
                    + "etc"
                    + "/webdefault.xml");

            if (ctxHandlerCollection != null) {
                webAppContext.setContexts(ctxHandlerCollection);
            }
            // added to provide access to Android system within servlets
            webAppContext.setContextAttribute(
            		"org.mortbay.ijetty.contentResolver", service
                    .getContentResolver());
            // Servlets read these two attributes to reach the Android content resolver and the
            // service.
            webAppContext.setContextAttribute(
            		"org.mortbay.ijetty.context", service);
        }
        if (webAppContext != null) {
            jettyServer.addLifeCycle(webAppContext);
        }
    }

    /**
     * Configures the server in such a way that handlers for
     * handling connection requests from various sources will be added to the
     * jettyServer.
     * 
     * @param jettyServer
     *            an instance of http server where handler collection has to be
     *            configured
     */
    private void configureHandlerCollection(Server jettyServer) {
    	 Log.d(logTag, "WebServerDeployer() :: configurateHandlerCollection()");
        if (jettyServer == null) {
            throw new NullPointerException("server is null");
        }
        HandlerCollection handlerCollection = new HandlerCollection();
        // startJetty passes this collection to both deployers, so this method must run before
        // them.
        contextCollection = new ContextHandlerCollection();
        // Contexts come first; the DefaultHandler after them answers requests that no context
        // handled.
        handlerCollection.setHandlers(new Handler[] {
                contextCollection, new DefaultHandler() });
        jettyServer.setHandler(handlerCollection);

    }

    /**
     * Configures the server by reading the context descriptor
     * file for any context that has be setup previously.
     * 
     * @param jettyServer
     *            an instance of http server
     * @param ctxHandlerCollection
     *            web context handler object
     * @throws Exception
     *             if any IO error occurs
     */
    private void configureContextDeployer(Server jettyServer,
            ContextHandlerCollection ctxHandlerCollection) throws Exception {
    	 Log.d(logTag, "WebServerDeployer() :: configurateContextDeployer()");
        if (jettyServer == null) {
            throw new NullPointerException("server is null");
        }
        ContextDeployer contextDeployer = null;
        File jettyDirFile = new File(jettyDir);
        File contextsDirFile = new File(jettyDirFile,
                "contexts");
        if (contextsDirFile.exists()) {
            contextDeployer = new ContextDeployer();
            // A scan interval of 0 reads the contexts directory at start only, without periodic
            // rescans.
            contextDeployer.setScanInterval(0);
            contextDeployer.setConfigurationDir(jettyDir + "/"
                    + "contexts");
            if (ctxHandlerCollection != null) {
                contextDeployer.setContexts(ctxHandlerCollection);
            }
        }
        if (contextDeployer != null) {
            jettyServer.addLifeCycle(contextDeployer);
        }

    }

    /**
     * Helper method that copies the resources-archive for the default web-apps
     * from Android resources into the directory
     * mentioned by JETTY_DIR
     * 
     * @return true if resources were copied successfully, else false
     * @throws IOException
     *             error while unzipping the initial webapps
     */
    private boolean extractPersonalPortalWeb(int resourceId) throws IOException {
        Log.d(logTag, "WebServerDeployer() :: extractPersonalPortalWeb()" );
        boolean result = ZipUtils.extractRawResource(service, resourceId, jettyDir);
        return result;
    }

    /**
     * Starts the thread that handles server events and posts the server
     * start event to it.
     * 
     */
    private void initJettyServerHandler() {
    	 Log.d(logTag, "WebServerDeployer() :: initJettyServerHandler()");
        /*
         * create a thread with its own message queue and associate it with
         * the handler
         */
    	  HandlerThread thread = new HandlerThread("ServerEventHandler");
          thread.start();
		  // getLooper() waits until the new thread has prepared its looper; null means the thread
		  // is no longer alive.
		  looper = thread.getLooper();
		  if (looper == null) {
				  throw new NullPointerException("No Looper!");
		  }
          serverHandler = new ServerEventHandler(looper);
          
          /* register an event on this message queue to start server */
          Message msg = serverHandler.obtainMessage();
          msg.what = SERVER_START_EVENT;
          // The start is delayed 100 ms. A terminate sent within that time removes it from the
          // queue, so the start does not run.
          serverHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Helper method that serves as a single point of control to initialize few
     * things before starting server. should only be called from synchronized
     * method.
     * 
     * @return true if setup was successful else failure
     */
    private boolean internalInitServer() {
    	 Log.d(logTag, "WebServerDeployer() :: internalInitServer()");
        boolean success = false;
        // Setup runs only from state 0, or from -1 to retry a failed setup; any other state counts
        // as already set up.
        if (serverState != 0 && serverState != -1) {
            success = true;
        } else {
            setServerState(1);
            try {
                success = setupJetty();
            } catch (IOException ex) {
                Log.e(logTag, ex.getMessage(), ex);
            } finally {
                if (success) {
                    setServerState(2);
                } else {
                    // Both a false result and an IOException end in state -1, which lets the next
                    // call try again.
                    notifyErrorInServerStateChange(-1);
                }
            }
        }
        return success;
    }

    /**
     * Returns the first non-loopback IPv4 address of this device
     * 
     * @return the address, or null if there is none
     */
    private InetAddress getIpAddress() {
    	 Log.d(logTag, "WebServerDeployer() :: getIpAddress()");
        if (service == null) {
            return null;
        }
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface inetf = interfaces.nextElement();
                Enumeration<InetAddress> addresses = inetf.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    // A host address containing ':' is IPv6, so this returns the first
                    // non-loopback IPv4 address in enumeration order.
                    if (!addr.isLoopbackAddress() && !addr.getHostAddress().contains(":")) {
                        return addr;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(logTag,e.toString(), e);
        }
        // Otherwise the address of the Wi-Fi connection counts, when it is not a loopback one.
        WifiManager wm = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
        int ip = (wm == null || wm.getConnectionInfo() == null) ? 0 : wm.getConnectionInfo().getIpAddress();
        if (ip != 0 && (ip & 0xff) != 127) {
            try {
                return InetAddress.getByAddress(new byte[] {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            } catch (UnknownHostException e) {
                Log.e(logTag,e.toString(), e);
            }
        }

        return null;
    }

    /**
     * Attempts to stop running server. Should be called by methods that are
     * synchronized.
     * 
     * @return true
     */
    private boolean stopJetty() {
        Log.d(logTag, "WebServerDeployer() :: stopJetty()");
        // The fields are cleared before the stop so a later start builds a new Server. server may
        // already be null, for example after a start that found no address.
        Server server = jettyServer;
        jettyServer = null;
        ipAddress = null;
        
        /* stop the server on a separate thread */
        new ServerStopThread(this, server).start();

        return true;
    }

    /**
     * Initializes the jetty's directory structure. It needs to be called only
     * once
     * 
     * @return true if everything was fine, else false
     * @throws IOException
     *             if error occurs during reading in of the bundled zip file
     *             referenced by JETTY_DIR variable
     */
    private boolean setupJetty() throws IOException {
    	 Log.d(logTag, "WebServerDeployer() :: setupJetty()");
        /* prepares the jetty directory structure */
        return prepareJettyDir();
    }

    /**
     * Prepares the working directory for jetty
     * 
     * @return true if everything was fine in bundled zip extraction
     * @throws IOException
     *             if error occurs during reading in of the bundled zip file
     */
    private boolean prepareJettyDir() throws IOException {
    	 Log.d(logTag, "WebServerDeployer() :: prepareJettyDir()");
        boolean success = true;
        File jettyDirectory = new File(jettyDir);

        if (!jettyDirectory.exists()) {
            success = jettyDirectory.mkdirs();
        }

        // checkVersion is false only when the server controller was non-null, so the controller
        // lookup below is reached only in that case.
        if (success && !checkVersion()) {
            /*
             * start everything from scratch: the jetty dir and its
             * sub-directories are deleted and extracted again
             */
            ZipUtils.deleteDirectory(jettyDirectory);
            File jettyWorkDirectory = new File(jettyDir,
                    "work");
            if (!jettyWorkDirectory.exists()) {
                success = jettyWorkDirectory.mkdirs();
            }
            if (success) {
            	try {
            		success = extractPersonalPortalWeb(service.getServerController().getResourceId("R.raw.zip"));
				} catch (Exception e) {
					// Any failure, including the resource id lookup, leaves success false, and
					// internalInitServer then sets state -1.
					success = false;
					Log.e(logTag,e.toString(), e);
				}
                
            }
        }
        return success;
    }

    /**
     * Helper method to check whether to extract the bundled zip file or not.
     * 
     * @return true if the extracted web content is up to date, false if the
     *         bundled zip file needs to be extracted
     * @throws IOException
     *             if error occurs during reading in of the bundled zip file
     */
    private boolean checkVersion() throws IOException {
    	 Log.d(logTag, "WebServerDeployer() :: checkVersion()");
        int newVersionCode;

        int oldVersionCode;
        boolean checkVersion = true;
        // Without a service or controller the content already on disk is kept.
        if (service == null || service.getServerController() == null)
        	{
        	Log.d(logTag, "WebServerDeployer() :: checkVersion() service == null || service.getWebServerResProxy() == null");
            return true;
        	}
        try{
        newVersionCode = ZipUtils.getNewVersionCode(service,
        		service.getServerController().getResourceId("R.raw.zip"));

        oldVersionCode = ZipUtils.getOldVersionCode(service, versionFile);
        Log.d(logTag, "WebServerDeployer() :: checkVersion() newVersionCode : " + newVersionCode + " , oldVersionCode : " + oldVersionCode);
        // A bundled version of -1 never replaces the content on disk. A missing old version (-1)
        // always forces extraction.
        if (newVersionCode == -1) {
            checkVersion = true;
        } else {
            if (oldVersionCode == -1) {

                checkVersion = false;
            } else {

                // Extraction happens only for a newer bundle: new 5 and old 4 give false; 4 and 4
                // give true.
                checkVersion = newVersionCode <= oldVersionCode ? true : false;
            }
        }
        }catch(Exception e ){
        	e.printStackTrace();
        	// On any error the content already on disk is kept.
        	checkVersion = true;
        }
        return checkVersion;
    }

    // ************* Methods that handle the server state *****************//

    /**
     * sets the state of the server. apart from setting it, it also calls
     * {@link #onServerStateChanged(int)} when the state changes.
     * 
     * @param newServerState
     *            current state of the server
     */
    public void setServerState(int newServerState) {
    	Log.d(logTag, "WebServerDeployer() :: setServerState()");
        // Setting the same state again fires no callback.
        if (serverState != newServerState) {
            serverState = newServerState;
            onServerStateChanged(newServerState);
        }
    }

    /**
     * Prepares the server's working directory. Executed in the
     * {@link ServerEventHandler} of the new thread on the start event.
     */
    public synchronized boolean initServer() {
    	 Log.d(logTag, "WebServerDeployer() :: initServer()");
        boolean success;
        success = internalInitServer();
        return success;
    }

    /**
     * Sets the error state reached during an attempt to change server state
     * 
     * @param newState
     *            the error state
     */
    public void notifyErrorInServerStateChange(int newState) {
    	 Log.d(logTag, "WebServerDeployer() :: notifyErrorInServerStateChange()");
        setServerState(newState);
    }

    /**
     * Restarts the server.
     * 
     * @return true if everything was fine else false
     */

    public synchronized boolean restartServer() {
    	Log.d(logTag, "WebServerDeployer() :: restartServer()" );
        boolean success = false;

        /* if server is already running, stop it first */
        if (serverState == 4) {
            setServerState(5);
            stopJetty();
        }

        // From here serverState is 3, so internalInitServer returns true without running
        // setupJetty; the directories are prepared only by initServer.
        setServerState(3);
        try {
            /*
             * initialise the server configuration. also, see if return state of
             * configuration is fine or not.
             */
            boolean isInitialised = internalInitServer();
            if (isInitialised) {
                /* now start the jetty */
                success = startJetty();
            } else {
                // The finally block still runs on this return and on the one in the catch, so
                // every failed path ends in state -2.
                return success;
            }
        } catch (Exception ex) {
            Log.e(logTag,
                    "When starting Jetty server: " + ex.getMessage(), ex);
            /* stop jetty after the failed start */
            stopJetty();
            return success;
        } finally {
            if (success) {
                setServerState(4);
            } else {
                notifyErrorInServerStateChange(-2);
            }
        }
        return success;
    }

    /**
     * Stops the server.
     */
    public synchronized void stopServer() {
    	 Log.d(logTag, "WebServerDeployer() :: stopServer()");
        /*
         * check server state. if already stopped, never started or failed,
         * nothing to do here
         */
        if (serverState != 6
                && serverState != 2
                && serverState != 0
                && serverState != -1
                && serverState != -2) {
            setServerState(5);
            stopJetty();
            setServerState(6);
        }
    }
    
    /**
     * Indicates the state of the server that it is transitioning to.
     * 
     * @param newServerState
     *            current state of the server
     */
     void onServerStateChanged(int newServerState) {

    }
     
 	/**
 	 * Starts jetty and gets it ready to accept connections from clients.
 	 * 
 	 * @return true if everything was fine else false
 	 * @throws Exception
 	 *             in case of any error during jetty's start-up
 	 */
     public boolean startJetty() throws Exception {
     	 Log.d(logTag, "WebServerDeployer() :: startJetty()");
 		boolean success = true;
 		ipAddress = getIpAddress();
 		if (ipAddress == null) {
 			// No Server is created in this case, so jettyServer stays null and the state becomes
 			// -2.
 			service.setStartServerNetState(false);
 			success = false;
 		} else {
 		    Log.d(logTag, "WebServerDeployer() :: startJetty() : IpAddress = " + ipAddress.getHostAddress());
 			jettyServer = new Server();
 			configureSocketConnector(jettyServer);
 			configureHandlerCollection(jettyServer);
 			// A process-wide property, set before the deployers are added.
 			System.setProperty("jetty.home", jettyDir);
 			configureWebAppDeployer(jettyServer, contextCollection);
 			configureContextDeployer(jettyServer, contextCollection);

 			jettyServer.setAttribute(
 					"com.lenovo.leos.localserverservice",
 					service);
 			// A failure here, for example when port 9090 cannot be bound, is thrown to
 			// restartServer, which stops Jetty and sets state -2.
 			jettyServer.start();
 		}

 		return success;
 	}
     
     /**
      * Registers a shutdown event for the handler associated with the
      * jetty-thread, which then stops the server.
      */
     public void terminate() {
     	 Log.d(logTag, "WebServerDeployer() :: terminate()");
         // Sent through the handler so the stop runs on the server thread, after any start event
         // already running; a start still waiting in the queue is dropped.
         serverHandler.removeMessages(SERVER_START_EVENT);
         Message msg = serverHandler.obtainMessage();
         msg.what = SERVER_SHUTDOWN_EVENT;
         serverHandler.sendMessage(msg);
     }

}
