/*
 * Background thread that joins the multicast group on the given port and turns each received
 * datagram into a code-1 message with the sender's address and text, posted to the handler given
 * by setHandler. setHandler must be called before start. stopReceiving only clears the flag, and
 * the loop notices it after the current receive times out.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.lan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.ms.log.Logger;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class MulticastReceiver extends Thread {
    private static final Logger LOG = Logger.getLogger("MulticastServer");

    private String host;
    private int port;
    /**
     * Volatile, so the loop sees the flag that stopReceiving sets from another thread.
     */
    private volatile boolean running;
    private Handler handler;

    public MulticastReceiver(String host, int port) {
        this.host = host;
        this.port = port;
        this.running = true;
    }

    public void stopReceiving() {
        this.running = false;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
	public void run() {
    	int receivedTimeout = 1000;  //1s
        MulticastSocket socket = null;
        try {
        	InetAddress multicastGroup = InetAddress.getByName(host);
    		// A group address that is not multicast ends the thread without receiving anything;
    		// finally still clears running.
    		if(!multicastGroup.isMulticastAddress()){
    			return;
    		}else{
    			socket = new MulticastSocket(port);
    			socket.setReuseAddress(true);
    			// In MulticastSocket the argument means "disable", so local loopback of sent
    			// packets is turned off, as a hint.
    			socket.setLoopbackMode(true);
    			socket.joinGroup(multicastGroup);
    			// The 1 s timeout wakes receive so the flag is rechecked. A timeout lands in the
    			// catch below, which sleeps another second, so stopping can take about 2 s.
    			socket.setSoTimeout(receivedTimeout);
    		}
        	
            // Datagrams longer than 1024 bytes are cut short. The buffer is reused, which works
            // because its bytes are copied into a String in the platform default charset before
            // the next receive.
            byte[] buf = new byte[1024];
            while (running) {
                try {
                	DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    String content = new String(packet.getData(), 0, packet.getLength());
                    
                    Message msg = this.handler.obtainMessage(1);
                    Bundle bundle = new Bundle();
					InetAddress fromAddr = packet.getAddress();
					if (fromAddr != null) {
						bundle.putString("ip", fromAddr.getHostAddress());
					}
                    bundle.putString("message", content);
                    msg.setData(bundle);
                    this.handler.sendMessage(msg);
                } catch (Exception e) {
	                try {
	                	sleep(1000);
					} catch (InterruptedException e1) {}
                }
            }
            
            socket.close();
        } catch (Exception e) {
			e.printStackTrace();
			LOG.e("", e);
		} finally {
			if (socket != null) {
				socket.close();
			}
			this.running = false;
		}
    }
}
