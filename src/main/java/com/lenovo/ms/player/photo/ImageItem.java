package com.lenovo.ms.player.photo;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One image of an ImageList; getList returns the list that holds it.
 */
public interface ImageItem
{

    public abstract Uri getUri();

    public abstract Bitmap getThumbnail();

    public abstract Bitmap decodeBitmap(int i, int j, boolean flag, boolean flag1);

    public abstract long getDateTaken();

    public abstract Bitmap getBitmap(boolean flag);

    public abstract int getRotation();

    public abstract ImageList getList();
}
