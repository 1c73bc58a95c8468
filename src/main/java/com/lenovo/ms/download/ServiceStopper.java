package com.lenovo.ms.download;

import android.util.Log;

/** The service stopper task. */
class ServiceStopper implements Runnable {

    /** The download service. */
    final DownloadService service;
 
    /** Instantiates a new service stopper.
     * 
     * @param service
     *                the download service
     */
    ServiceStopper(DownloadService service) {
      this.service = service;
    }

    @Override
    public void run() {
      try {
        // Blocks the running thread for 180000 ms (3 minutes) before sending message 2 to the
        // service handler.
        Thread.sleep(10 * 1000 * 18);
      } catch (Exception e) {
        e.printStackTrace();
      }
      service.serviceHandler.sendEmptyMessage(2);
      Log.i("Download","send message try to stop the service");
    }
  }
