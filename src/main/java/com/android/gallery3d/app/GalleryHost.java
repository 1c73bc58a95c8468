/*
 * Gallery context extended with access to the GL root views and the state managers.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLRoot;

public interface GalleryHost extends GalleryContext {
  GLRoot getRootView();
  
  StateManager getDetails();

  StateManager getStateManager();

  GLRoot getGLRoot();
}
