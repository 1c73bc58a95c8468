package com.android.gallery3d.app;

import com.android.gallery3d.util.DataCache;

class ResultLoader implements DataCache.Task<CloudSync.CloudMessage> {
  final ItemDataLoader host;
  
  ResultLoader(ItemDataLoader paramItemDataLoader) { host = paramItemDataLoader; }
  
  @Override
  public CloudSync.CloudMessage run(DataCache.TaskContext paramTaskContext) {
    // Task state is set to 0 before fetching, and fetchMessage's result is returned as is.
    paramTaskContext.setState(0);
    return host.fetchMessage();
  }
}
