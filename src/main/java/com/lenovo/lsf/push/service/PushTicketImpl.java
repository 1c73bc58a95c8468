/*
 * Registers apps for push tickets and refreshes outdated ones by sending a ticket request over a
 * Netty client connection. register and unregister first delete the app's registry row through the
 * DAO base class. register then saves a new row and sends a request, while unregister starts or
 * stops PushService depending on the switch, the network and whether any registration remains.
 * updatePT joins all sids older than a day into one request. sendPTRequest holds a per-instance
 * wake lock, builds the URL, connects and hands the work to a PTPipelineFactory pipeline; its
 * listener releases the lock only when the connect fails.
 */
package com.lenovo.lsf.push.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;
import com.lenovo.lsf.push.net.pipeline.PTPipelineFactory;
import com.lenovo.lsf.push.util.PushWakeLock;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFutureListener;

public class PushTicketImpl extends PushDAONetAware implements IPushTicket {
	public static final String PT_WAKE_LOCK = "PT_WAKE_LOCK";
	public String ptURI;
	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms, one day, passed to getOutdatedApps as the age limit.
	 */
	public static final int MAX_EXPIRED = 24 * 3600 * 1000;
	public String ptHost;
	/**
	 * Makes this instance's wake lock name unique; for example, instance 7 uses PT_WAKE_LOCK-7. It
	 * is also passed to the pipeline.
	 */
	int instance_number = 1;
	/**
	 * Created on the first request and reused; each request replaces its pipeline factory with one
	 * built for the new sid.
	 */
	private ClientBootstrap bootstrap;
	private ChannelFuture future;

	public PushTicketImpl(Context context, int instance_number) {
		super(context);
		this.instance_number = instance_number;
	}

	/**
	 * Joins with commas and adds no trailing comma, so [a, b, c] gives "a,b,c" and an empty list
	 * gives an empty string.
	 */
	String formatSids(ArrayList<String> sidList) {
		StringBuilder sids = new StringBuilder();
		Iterator<String> it = sidList.iterator();
		while (it.hasNext()) {
			sids.append(it.next());
			if (it.hasNext()) {
				sids.append(",");
			}
		}

		return sids.toString();
	}

	/**
	 * Builds the psb address followed by the gettickets path and the sid and lpsst query
	 * parameters; no slash is inserted between the address and the path.
	 */
	String getPTRequestUrl(String sid) {
		PushLog.log(context, LEVEL.INFO, "PushTicketImpl.getPTRequestUrl", "begin to get server address !!!");
		String psb = getServerAddr("psb");
		PushLog.log(context, LEVEL.INFO, "PushTicketImpl.getPTRequestUrl", "begin to get st !!!");
		String st = getSt();
		StringBuilder sb = new StringBuilder();
		sb.append(psb);
		sb.append("pushservice/2.0/gettickets?sid=");
		sb.append(sid);
		sb.append("&lpsst=");
		// the st token is kept out of the log
		PushLog.log(context, LEVEL.INFO, "PushTicketImpl.getPTRequestUrl", "url:" + sb.toString() + "***");
		sb.append(st);
		return sb.toString();

	}

	public String getPtHost() {
		return ptHost;
	}

	public String getPtURI() {
		return ptURI;
	}

	@Override
	public void register(String sid, String packageName, String receiver) {
		// Both the switch and the network must be on; otherwise a STOP_ALL is sent to PushService
		// instead of registering.
		if (isSwitchOn() && isNetAvailable()) {

			// Removes any existing row by sid when one is given, otherwise by package, so
			// registering again replaces the entry rather than adding a second one.
			if (sid != null) {
				deleteBySID(sid);
			} else if (packageName != null) {
				deleteByPackageName(packageName);
			}
			PushLog.log(context, LEVEL.INFO, "PushTicketImpl.register", "sid:" + sid + ",pkg:" + packageName);
			// Rechecks the network and the switch after the delete, and isExist skips registration
			// if a row with this sid is still present.
			if (isNetAvailable()) {
				if (!isExist(sid)) {
					if (isSwitchOn()) {
						registerApp(context, sid, packageName, receiver);
					}
				}
			}
		} else {
			Intent intent = PushService.newIntent(context, PushService.ACTION_INTERNAL_STOP_ALL);
			Intent stopAllIntent = PushIntentAware.awareIntent(context, intent);
			context.startService(stopAllIntent);
		}
	}

	void registerApp(Context context, String sid, String packageName, String receiver) {
		saveRegInfo(sid, packageName, receiver);
		sendPTRequest(sid, true);
	}

	void saveRegInfo(String sid, String packageName, String receiver) {
		ContentValues values = new ContentValues();
		values.put("sid", sid);
		values.put("package", packageName);
		values.put("receiver", receiver);
		insert("registry", values);
	}

	/**
	 * The sid argument may be one sid or a comma-joined list from updatePT; it is forwarded with
	 * register and the instance number to the pipeline factory.
	 */
	public void sendPTRequest(String sid, final boolean register) {
		PushWakeLock.acquire(this.context, PT_WAKE_LOCK + "-" + instance_number, 30);
		ptURI = getPTRequestUrl(sid);
		URI uri = null;
		try {
			uri = new URI(ptURI);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// Missing parts get defaults: no scheme means http, no host means localhost, and an http
		// URI without an explicit port uses 80, so a URL with host h and no port connects to h:80.
		String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
		String host = uri.getHost() == null ? "localhost" : uri.getHost();
		// The host and ptURI of the latest request stay in public fields and can be read through
		// the getters.
		ptHost = host;
		int port = uri.getPort();
		if (port == -1) {
			if (scheme.equalsIgnoreCase("http")) {
				port = 80;
			}
		}

		PushLog.log(context, LEVEL.INFO, "PushTicketImpl.sendPTRequest", "init netty model !!!");
		if (bootstrap == null) {
			bootstrap = new ClientBootstrap(new OioClientSocketChannelFactory(Executors.newCachedThreadPool()));
		}
		bootstrap.setOption("tcpNoDelay", true);
		bootstrap.setOption("keepAlive", true);
		bootstrap.setOption("reuseAddress", true);
		bootstrap.setOption("connectTimeoutMillis", 20000);
		bootstrap.setPipelineFactory(new PTPipelineFactory(this.context, this, this.instance_number, sid, register));
		// connect is asynchronous, so this method returns before the connection is made.
		future = bootstrap.connect(new InetSocketAddress(ptHost, port));
		future.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) throws Exception {

				// on connect failure, close the channel and release the wake lock
				if (!future.isSuccess()) {
					Channel ch = future.getChannel();
					ch.close();
					// Waits for the close to finish before releasing the wake lock.
					ch.getCloseFuture().awaitUninterruptibly();
					PushLog.log(context, LEVEL.INFO, "PushTicketImpl.sendPTRequest", "connect fail begin to release wake lock!!!");
					PushWakeLock.release(context, PT_WAKE_LOCK + "-" + instance_number);
				}

			}
		});

	}

	public void setPtHost(String ptHost) {
		this.ptHost = ptHost;
	}

	public void setPtURI(String ptURI) {
		this.ptURI = ptURI;
	}

	/**
	 * After the delete, it sends START_ALL while other registrations remain and the switch and
	 * network allow it; otherwise it sends STOP_ALL, so removing the last registered app stops the
	 * service.
	 */
	@Override
	public void unregister(String sid, String packageName) {
		if (sid != null) {
			deleteBySID(sid);
		} else if (packageName != null) {
			deleteByPackageName(packageName);
		}
		if (isSwitchOn() && isNetAvailable() && !isEmpty() ) {
			Intent intent = PushService.newIntent(context, PushService.ACTION_INTERNAL_START_ALL);
			Intent startIntent = PushIntentAware.awareIntent(context, intent);
			context.startService(startIntent);
		} else {
			Intent intent = PushService.newIntent(context, PushService.ACTION_INTERNAL_STOP_ALL);
			Intent stopIntent = PushIntentAware.awareIntent(context, intent);
			context.startService(stopIntent);
		}

	}

	@Override
	public void updatePT() {
		// Sends one request covering every outdated sid; nothing is sent when the result is null
		// or empty.
		if (isSwitchOn() && isNetAvailable() && !isEmpty()) {
			ArrayList<String> updateSids = getOutdatedApps(MAX_EXPIRED);
			if (updateSids != null && !updateSids.isEmpty()) {
				String sids = formatSids(updateSids);
				sendPTRequest(sids, false);
			}
		}

	}

}
