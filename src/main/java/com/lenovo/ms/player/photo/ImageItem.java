/*
 * One image of an ImageList: its Uri, rotation, date taken and owning list, plus ways to get a
 * thumbnail, a bitmap, or a bitmap decoded within a maximum size.
 */
package com.lenovo.ms.player.photo;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageItem
{

    public abstract Uri getUri();

    public abstract Bitmap getThumbnail();

    public abstract Bitmap decodeBitmap(int maxWidth, int maxHeight, boolean fullColor, boolean allowCancel);

    public abstract long getDateTaken();

    public abstract Bitmap getBitmap(boolean full);

    public abstract int getRotation();

    public abstract ImageList getList();
}
