/*
 * Background job that fetches the loader's cloud message, calling setMode(0) on the job context
 * before the fetch.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.util.DataCache;

class ResultLoader implements DataCache.Job<CloudDownloadPage.CloudMessage> {
  final ItemDataLoader host;
  
  ResultLoader(ItemDataLoader loader) { host = loader; }
  
  @Override
  public CloudDownloadPage.CloudMessage run(DataCache.JobContext jobContext) {
    jobContext.setMode(0);
    return host.fetchMessage();
  }
}
