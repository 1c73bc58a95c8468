/*
 * Rebuilds a MediaPlayControlObject from a Parcel through its Parcel constructor and makes typed
 * arrays of it, serving as that class's CREATOR.
 */
package com.lenovo.ms.player.playcontrol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <b>功能描述：</b>MediaPlayControlObject构造类</br>
 * <b>其它说明：</b></br>
 *
 */
class MediaPlayControlObjectCreator implements
Parcelable.Creator<MediaPlayControlObject>
{
	@Override
	public MediaPlayControlObject createFromParcel(Parcel source)
	{		
		return new MediaPlayControlObject(source);
	}

	@Override
	public MediaPlayControlObject[] newArray(int size)
	{
		return new MediaPlayControlObject[size]; 
	}


}
