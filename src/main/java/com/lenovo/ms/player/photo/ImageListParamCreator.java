/*
 * Parcelable.Creator that rebuilds ImageManager.ImageListParam from a Parcel through its Parcel
 * constructor and allocates typed arrays of it.
 */
package com.lenovo.ms.player.photo;

import android.os.Parcel;
import android.os.Parcelable;

class ImageListParamCreator
    implements Parcelable.Creator
{

    ImageListParamCreator()
    {
    }

    @Override
    public ImageManager.ImageListParam createFromParcel(Parcel parcel)
    {
        return new ImageManager.ImageListParam(parcel);
    }

    @Override
    public ImageManager.ImageListParam[] newArray(int i)
    {
        return new ImageManager.ImageListParam[i];
    }
}
