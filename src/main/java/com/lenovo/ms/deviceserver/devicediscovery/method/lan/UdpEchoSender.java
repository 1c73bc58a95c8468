/*
 * Sends one unicast reply. If the responder is still running when the task starts, it resolves the
 * host, sends the message once from a fresh socket to the given port and closes the socket in
 * finally. There is no retry: I/O errors are printed and the reply is lost.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.lan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class UdpEchoSender implements Runnable {
	final MulticastResponder responder;

    private final String host;
    private final String message;
    private final int port;

    UdpEchoSender(MulticastResponder responder, String host, String message, int port) {
        this.responder = responder;
        this.host = host;
        this.message = message;
        this.port = port;
    }

    @Override
    public void run() {
		try {
			// The flag is checked once, so stop only affects tasks that have not begun.
			if (responder.running) {
				InetAddress toAddr = InetAddress.getByName(host);
				DatagramSocket echosocket = new DatagramSocket();
				try {
				echosocket.setSoTimeout(3000);
				MulticastResponder.LOG.d("Connected to server...sending echo string");
				byte[] buf = message.getBytes();
				DatagramPacket packet = new DatagramPacket(buf, buf.length, toAddr, port);
				echosocket.send(packet);
				MulticastResponder.LOG.d("Sending :" + message);
				} finally {
				echosocket.close();
				}
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}       
    }
}
