/*
 * Runs LAN discovery over UDP on port 3880. start opens a sender on the group read from shared
 * preferences, announces the device as online in two message formats, starts a receiver thread
 * that posts datagrams to DiscoveryHandler, and schedules StartDiscoveryTask every 40 s. Each
 * received message comes back through dispatchMessage on the handler's thread, is filtered by
 * per-device timestamps and updates the shared DeviceCache; requests get a unicast reply through
 * the responder. The started flag is shared with StartDiscoveryTask and DiscoveryCountdown so that
 * only one 15 s round runs at a time. reconnect replaces the multicast parts with a plain
 * UdpDiscoverServer on the same port.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.lan;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.devicediscovery.device.EnhanceDevice;
import com.lenovo.ms.deviceserver.devicediscovery.json.MagicMessageBuilder;
import com.lenovo.ms.deviceserver.devicediscovery.json.MessageBuilder;
import com.lenovo.ms.deviceserver.devicediscovery.json.MessageParser;
import com.lenovo.ms.deviceserver.devicediscovery.method.DiscoveryMethod;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceInfo;
import com.lenovo.ms.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class MulticastDiscovery implements DiscoveryMethod {
	
    private static final Logger LOG = Logger.getLogger("MuticastDiscovery");
    private MulticastSender sender;
    private Timer timer;
    private MulticastReceiver receiver;
	private MulticastResponder responder;
	/**
	 * Created with no Looper argument, so it posts to the Looper of the thread that builds this
	 * object, and dispatchMessage runs on that thread.
	 */
	private Handler handler = new DiscoveryHandler(this);
	/**
	 * Holds the newest accepted timestamp for each device id and is used only by isDuplicate;
	 * entries are never removed.
	 */
	private Map<String, Long> seenTimestamps = new HashMap<String, Long>();
	DeviceCache deviceCache;
	/**
	 * Built once in initTimers and reused for every round.
	 */
	CountDownTimer countdown;	
	Context context;
	/**
	 * True while a discovery round is in progress; StartDiscoveryTask sets it on the Timer thread
	 * and DiscoveryCountdown clears it.
	 */
	boolean started;
    private boolean running;
    /**
     * Created only by reconnect; stop just signals it.
     */
    private UdpDiscoverServer server;

	public MulticastDiscovery(Context ctx) {
		super();
		deviceCache = DeviceCache.getInstance();
		this.context = ctx;
		initTimers();
		running = false;
		started = false;
	}

    /**
     * Records the announcing device as a peer-to-peer entry with its name as pid and with the
     * message timestamp; a message without a device is dropped.
     */
    private void handleOnline(DeviceInfo info) {
    	Device dev = info.getDevice();
		if (dev != null) {
			dev.connectType = Device.ConnectType.CONNECT_P2P;
			EnhanceDevice eDev = new EnhanceDevice();
			eDev.setDevice(dev);
			eDev.setPid(info.getName());
			eDev.setTimestamp(info.getTimestamp());
			deviceCache.addDevice(eDev);
		}
		
	}

	private void sendToMulticast(String msg) {
		sender.sendAsync(msg);
    }

	/**
	 * Records the requesting device, then replies by unicast on port 3880 with the local device's
	 * response in both formats, echoing the request's timestamp.
	 */
	private void handleRequest(String ip, DeviceInfo info) {		
		Device dev = info.getDevice();
		if (dev == null) {
			return;
		}
		dev.connectType = Device.ConnectType.CONNECT_P2P;
		EnhanceDevice eDev = new EnhanceDevice();
		eDev.setDevice(dev);
		eDev.setPid(info.getName());
		eDev.setTimestamp(info.getTimestamp());
		deviceCache.addDevice(eDev);
		EnhanceDevice localDev = deviceCache.getLocalDevice();
		String message = MessageBuilder.buildResponse(localDev.getDevice(), String.valueOf(info.getTimestamp()));
		if(ip==null){// take the host from the device's "http://host:port" address
			String ipAndPort = dev.getDeviceUrl();
			if(ipAndPort==null){
				return;
			}
			ip = ipAndPort.substring("http://".length());
			int n = ip.indexOf(":");
			if(n!=-1){
				ip = ip.substring(0,n);
			}
		}
		responder.send(ip, 3880, message);
		String message2 = MagicMessageBuilder.buildResponse(localDev.getDevice(), String.valueOf(info.getTimestamp()));
		responder.send(ip, 3880, message2);
	}

	private void sendNow(String msg, boolean isImmediate) {
		sender.sendNow(msg, isImmediate);		
	}

	/**
	 * Entry point for every received datagram. Unparsable text and duplicates are dropped before
	 * the type picks the action, and unknown types are ignored.
	 */
	void dispatchMessage(String ip, String rsp) {
		DeviceInfo info = MessageParser.parseMessage(rsp);
		if (info == null) {
			return;
		}
		if (isDuplicate(info)) {
			LOG.i("Abandonded Message:" + rsp);
			return;
		}

		String messageType = info.getMessageType();
		if ("online".equals(messageType)) {
			handleOnline(info);
		} else if ("offline".equals(messageType)) {
			handleOffline(info);
		} else if ("request".equals(messageType)) {
			handleRequest(ip, info);
		} else if ("response".equals(messageType)) {
			handleResponse(info);
		}		
	}

	private void handleOffline(DeviceInfo info) {
		String pid = info.getDeviceId();
		if (pid != null)
			deviceCache.setOffline(pid);
	}

	/**
	 * Unlike handleOnline, this sets no pid on the cached entry.
	 */
	private void handleResponse(DeviceInfo info) {
        Device dev = info.getDevice();
        if (dev == null) {
            return;
        }
        dev.connectType = Device.ConnectType.CONNECT_P2P;
        
        EnhanceDevice eDev = new EnhanceDevice();
        eDev.setDevice(dev);
        eDev.setTimestamp(info.getTimestamp());
        deviceCache.addDevice(eDev);
    }

	/**
	 * Keeps the latest timestamp seen for each device id. If the last was 100, a message with 100
	 * or 99 is a duplicate, while 101 is accepted and stored. Storing 0 or 1 resets the baseline,
	 * so after a 1 a later 50 is accepted. Messages without a device id or type never count and
	 * are not recorded. The check ignores message type, so when one device sends two messages of
	 * different types with the same timestamp, the second is dropped.
	 */
	private boolean isDuplicate(DeviceInfo info) {
		long timestamp = info.getTimestamp();
		String deviceId = info.getDeviceId();
		String messageType = info.getMessageType();
		boolean result = false;
		if (deviceId != null && messageType != null) {
			if (timestamp !=0 && timestamp !=1) {
				if (seenTimestamps.containsKey(deviceId)) {
					long lastTimestamp = seenTimestamps.get(deviceId);
					if (timestamp <= lastTimestamp) {
						result = true;
					} else {
						seenTimestamps.put(deviceId, timestamp);
					}
				} else {
					seenTimestamps.put(deviceId, timestamp);
				}
			} else {
				// timestamps 0 and 1 are never treated as duplicates
				seenTimestamps.put(deviceId, timestamp);
			}
		}
		return result;
	}

    /**
     * The countdown runs 15 s with a 15 s interval, so it ticks at most once before onFinish.
     */
    private void initTimers() {
		if (timer == null) {
			timer = new Timer();
		}
		countdown = new DiscoveryCountdown(this, 15000L, 15000L);
	}

	/**
	 * Sends a discovery request in both message formats, so peers using either format can answer.
	 */
	final void announceSelf() {
		this.sendToMulticast(MessageBuilder.buildRequestMessage(DeviceCache.getInstance().getLocalDevice().getDevice()));
		String message2 = MagicMessageBuilder.buildRequestMessage(DeviceCache.getInstance().getLocalDevice().getDevice());
		this.sendToMulticast(message2);
	}

	@Override
	public void start() {
		LOG.i("start multicast discovery");
        // Order matters. The sender must be started before the online announcements, because its
        // tasks send only while it is running. The receiver gets its handler before its thread
        // starts.
        try {
        	LOG.i("start multicast send");
			responder = new MulticastResponder();
           
			sender = new MulticastSender();
			// The group can be pointed at loopback (a unicast address, so nothing is sent).
			String group = context.getSharedPreferences("devicediscovery", 0).getString("lan_group", "234.5.6.7");
			sender.start(group, 3880);
            
			this.sendToMulticast(MessageBuilder.buildOnlineMessage(DeviceCache.getInstance().getLocalDevice().getDevice()));
			String message2 = MagicMessageBuilder.buildOnlineMessage(DeviceCache.getInstance().getLocalDevice().getDevice());
			this.sendToMulticast(message2);	
			
			LOG.i("start multicast reciever");
			receiver = new MulticastReceiver(group, 3880);
			receiver.setHandler(handler);
            receiver.start();

			if (timer == null) {
				timer = new Timer();
			}
			// The zero delay starts the first round at once, and the task then runs every 40 s;
			// with 15 s rounds, about 25 s pass idle between rounds.
			timer.schedule(new StartDiscoveryTask(this), 0L, 40000L);
			// running becomes true only if every step above succeeded.
			running = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Undoes whatever was opened before the failure; stop null-checks each part.
			stop();
		}		
	}

	@Override
	public void restart() {
		LOG.i("restart multicast discovery");		
		this.sendToMulticast(MessageBuilder.buildOnlineMessage(DeviceCache.getInstance().getLocalDevice().getDevice()));
		String message2 = MagicMessageBuilder.buildOnlineMessage(DeviceCache.getInstance().getLocalDevice().getDevice());
		this.sendToMulticast(message2);
		this.announceSelf();
	}

	@Override
	public void stop() {
		LOG.i("stop multicast discovery");
		if (receiver != null) {
			// The receiver and server are only signalled to stop; their threads exit after the
			// current 1 s receive timeout.
			receiver.stopReceiving();
		}
		if(server != null){
			server.stopServer();
		}
		if (sender != null) {
			sender.close();
		}
		if (responder != null) {
			responder.shutdown();
		}
		if (timer != null) {
			timer.cancel();
			// Nulling the timer lets a later start create a new one, because a cancelled Timer
			// cannot schedule again.
			timer = null;
		}

		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void goOffline() {
		// Stopping the sender blocks ordinary tasks still in flight. The offline-flagged sendNow
		// calls below still go out, synchronously and without the 1 s pauses. Stopping the
		// responder makes queued replies skip their send.
		sender.stop();		
		responder.stop();
		this.sendNow(MessageBuilder.buildOfflineMessage(deviceCache.getLocalDevice().getDevice()), true);
		String message2 = MagicMessageBuilder.buildOfflineMessage(deviceCache.getLocalDevice().getDevice());
		this.sendNow(message2, true);
	}

	@Override
	public void goOnline() {
		// These async tasks send only while the sender's running flag is set.
		this.sendToMulticast(MessageBuilder.buildOnlineMessage(DeviceCache.getInstance().getLocalDevice().getDevice()));
		String message2 = MagicMessageBuilder.buildOnlineMessage(DeviceCache.getInstance().getLocalDevice().getDevice());
		this.sendToMulticast(message2);	
	}

	@Override
    public void reconnect() {
        LOG.i("APStart multicast discovery");
        try {
           
            if (receiver != null) {
                receiver.stopReceiving();
            }
            if (sender != null) {
                sender.close();
            }
            if (responder != null) {
                responder.shutdown();
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (server != null) {
                server.stopServer();
            }
            server = new UdpDiscoverServer(3880, this.handler, 0);
            server.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
}
