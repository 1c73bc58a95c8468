package com.android.gallery3d.service.model;

/**
 * A container (album) of a remote media page.
 */
public class AlbumItem {
  private String id;
  private String title;
  private int subItemsCount;
  private int subContainersCount;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  public String getName() { return title; }
  public void setTitle(String title) { this.title = title; }
  public int getItemCount() { return subItemsCount; }
  public int getCount() { return subItemsCount; }
  public void setSubItemsCount(int subItemsCount) { this.subItemsCount = subItemsCount; }
  public void setSubContainersCount(int subContainersCount) {
    this.subContainersCount = subContainersCount;
  }
}
