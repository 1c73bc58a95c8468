package com.android.gallery3d.app;

import com.android.gallery3d.util.DataCache;

class ResultLoader implements DataCache.Job<CloudDownloadPage.CloudMessage> {
  final ItemDataLoader host;
  
  ResultLoader(ItemDataLoader paramItemDataLoader) { host = paramItemDataLoader; }
  
  @Override
  public CloudDownloadPage.CloudMessage run(DataCache.JobContext paramTaskContext) {
    // Task state is set to 0 before fetching, and fetchMessage's result is returned as is.
    paramTaskContext.setMode(0);
    return host.fetchMessage();
  }
}
