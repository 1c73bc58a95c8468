package com.lenovo.ms.download;

 /** The service starter task.*/
class ServiceStarter implements Runnable {

    /** The download service. */
    final DownloadService service;
    /** Instantiates a new service starter.
    * 
    * @param service
    *                service
    */
    ServiceStarter(DownloadService service) {
      this.service = service;
    }

    @Override
    public void run() {
      // initCup runs on whatever thread executes this Runnable.
      service.initCup();
    }
  }
