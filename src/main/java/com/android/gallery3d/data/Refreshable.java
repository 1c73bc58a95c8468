/*
 * Declares a single no-argument refresh operation for implementers to supply.
 */
package com.android.gallery3d.data;

public interface Refreshable
{
  void refresh();
}
