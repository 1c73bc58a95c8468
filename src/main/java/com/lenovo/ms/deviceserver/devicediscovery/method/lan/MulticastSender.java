package com.lenovo.ms.deviceserver.devicediscovery.method.lan;

import com.lenovo.ms.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class MulticastSender {

    private static final Logger LOG = Logger.getLogger("MulticastSender");

    private String host;
    private int port;
    private MulticastSocket multicastSocket = null;
    private DatagramSocket broadcastSocket = null;
    private boolean running = false;

    private class SendTask implements Runnable {

        /**
         * The number of times each packet is sent.
         */
        final int retryCount = 3;
        String message;
        /**
         * Offline tasks ignore the running flag and skip the pauses between repeats.
         */
        boolean offline;

        SendTask(String message) {
            this.message = message;
            this.offline = false;
        }

        SendTask(String message, boolean offline) {
            this.message = message;
            this.offline = offline;
        }
        
        private void sendMulticast(){
        	try {
        		InetAddress address = InetAddress.getByName(host);
                byte[] buf = this.message.getBytes();
                DatagramPacket dgmPacket = new DatagramPacket(buf, buf.length, address, port);
                LOG.d("MulticastSender : mMsgSend = " + message + " isRunning = " + running + " isOffline = " + offline);             
                for (int i = 0; i < retryCount; i++) {
                	// The loop stops early once the socket is closed or the sender is stopped,
                	// unless the task is offline; a normal task sends at 0, 1 and 2 s.
                	if (!multicastSocket.isClosed() && (running || offline)) {
                		multicastSocket.send(dgmPacket);
                		// There is no sleep after the last repeat, so a normal task spends 2 s per
                		// target, about 4 s in all.
                		if(!offline && i<retryCount-1)
                    		Thread.sleep(1000);
                	}else{
                		break;
                	}
                }
			} catch (Exception e) {
				// An error abandons the remaining multicast repeats, but sendBroadcast still runs
				// because it has its own try.
				e.printStackTrace();
			}
        }
        
        private void sendBroadcast(){
        	try {
        		InetAddress address = InetAddress.getByName("255.255.255.255");
        		// Creates the socket here if start did not open one.
        		if (broadcastSocket == null) {
        			broadcastSocket = new DatagramSocket();
        			broadcastSocket.setBroadcast(true);
        		}
                byte[] buf = this.message.getBytes();
                DatagramPacket dgmPacket = new DatagramPacket(buf, buf.length, address, port);  
                LOG.d("BroadcastMulticastSender : mMsgSend = " + message + " isRunning = " + running + " isOffline = " + offline);             
                for (int i = 0; i < retryCount; i++) {
                	if (!broadcastSocket.isClosed() && (running || offline)) {
                		broadcastSocket.send(dgmPacket);
                		if(!offline && i<retryCount-1)
                    		Thread.sleep(1000);
                	}else{
                		break;
                	}
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        @Override
        public void run() {
        	sendMulticast();            
        	sendBroadcast();
        }
    }

    public MulticastSender() {
    }

    private void openMulticastSocket() throws Exception {
    	InetAddress multicastGroup = InetAddress.getByName(this.host);
		// A host that is not multicast makes start throw before the broadcast socket is opened.
		if(!multicastGroup.isMulticastAddress()){
			 throw new IllegalArgumentException ("address is not multicast");
		}else{
			multicastSocket = new MulticastSocket();
			multicastSocket.setLoopbackMode(true);
			// A time-to-live of 128 lets packets pass routers that forward multicast.
			multicastSocket.setTimeToLive(128);
		}
	}
    
    private void openBroadcastSocket() throws Exception {
    	broadcastSocket = new MulticastSocket();
    	broadcastSocket.setBroadcast(true);
	}
    
    public void stop() {
        LOG.d("stop multicast sender");
        running = false;
    }

    public void sendAsync(String message) {
        // Starts one new thread per message; with the 1 s pauses, each thread lives about 4 s.
        new Thread(new SendTask(message)).start();
    }

    public void start(String host, int port) throws Exception {
        this.host = host;
        this.port = port;
        this.running = true;
        this.openMulticastSocket();
        this.openBroadcastSocket();
    }

    public void sendNow(String message, boolean isImmediate) {
        new SendTask(message, isImmediate).run();
    }

	public void close() {
		if(multicastSocket!=null)
			multicastSocket.close();
		if(broadcastSocket!=null)
			broadcastSocket.close();
	}
    
}
