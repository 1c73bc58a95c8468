/*
 * Listening thread bound to a plain UDP port. It forwards each datagram to the handler as a code-1
 * message with the sender's "ip" and the "message" text, the same shape MulticastReceiver posts,
 * so both feed dispatchMessage. stopServer clears the flag, which the loop sees after its 1 s
 * receive timeout. When the loop or setup ends, the socket is closed, and a message with
 * completeWhat is posted if that code is non-zero.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.lan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.ms.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class UdpDiscoverServer extends Thread {
    private static final Logger LOG = Logger.getLogger("DeviceDiscoverSocketServer");
    private int port;
    private boolean running = true;
    private Handler handler;
    private int completeWhat;

    public UdpDiscoverServer(int port, Handler handler, int completeWhat) {
        super();
        this.port = port;
        this.handler = handler;
        this.completeWhat = completeWhat;
    }

    public void stopServer() {
        this.running = false;
    }

    @Override
	public void run() {
    	LOG.d("DeviceDiscoverSocketServer::public void run()");
    	DatagramSocket socket = null;
        try {
        	// Binding fails with an IOException if the port is already taken; the error is logged
        	// and the thread ends.
        	socket = new DatagramSocket(port);
            socket.setSoTimeout(1000);
            socket.setReuseAddress(true);
            
            // Datagrams longer than 1024 bytes are cut short, and the text is copied out before
            // the next receive.
            byte[] buf = new byte[1024];
            final DatagramPacket packet = new DatagramPacket(buf, buf.length);
            while (running) {
                try {
                    socket.receive(packet);
                    String content = new String(buf, 0, packet.getLength());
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
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
                }
            }
        } catch (IOException e) {
			e.printStackTrace();
			LOG.e("", e);
		} finally {
			if (socket != null) {
				socket.close();
			}
			
			// notify the handler that the server has finished, if requested
			if (completeWhat != 0) {
				Message msg = this.handler.obtainMessage(completeWhat);
				this.handler.sendMessage(msg);
			}
		}
    }
}
