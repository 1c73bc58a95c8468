/*
 * Fetches the loader's item from its source, unless a pending reload finds that the source version
 * changed.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.data.MediaItem;
import java.util.concurrent.Callable;

class DetailsLoader implements Callable<MediaItem> {
  final ItemDataLoader host;
  
  DetailsLoader(ItemDataLoader loader) { host = loader; }
  
  @Override
  public MediaItem call() {
    // compareAndSet consumes the request, so only one call checks the version per request.
    if (host.reloadPending.compareAndSet(true, false)) {
      long sourceVersion = host.source.getVersion();
      if (sourceVersion != host.version) {
        // the source changed: remember its version, flag it and fetch nothing now
        host.version = sourceVersion;
        host.dirty = true;
        return null;
      } 
    } 
    return host.source.getItem(host.itemPath);
  }
}
