/*
 * Sends unicast replies on a fixed pool of four threads, one UdpEchoSender task per reply. stop
 * only clears running, which makes tasks that have not started skip their send. shutdown lets
 * queued tasks finish and drops the pool, after which send does nothing.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.lan;

import com.lenovo.ms.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MulticastResponder {
    
    static final Logger LOG = Logger.getLogger("DeviceDiscoverSocketClient");

    private ExecutorService executor = null;

    volatile boolean running;

    public MulticastResponder() {
        executor = Executors.newFixedThreadPool(4);
        running = true;
    }

    public void stop() {
        LOG.d("stop response sender");
        this.running = false;
    }

    public void send(String ip, int port, String message) {
        if (executor != null) {
            executor.submit(new UdpEchoSender(this, ip, message, port));
        }
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
