/*
 * Builds MediaPlayResult objects from a Parcel by passing it to the MediaPlayResult constructor,
 * and allocates typed arrays of the requested size.
 */
package com.lenovo.ms.player.playcontrol;

import android.os.Parcel;
import android.os.Parcelable;

class MediaPlayResultCreator implements Parcelable.Creator<MediaPlayResult> {

	@Override
	public MediaPlayResult createFromParcel(Parcel source) {
		return new MediaPlayResult(source);
	}

	@Override
	public MediaPlayResult[] newArray(int size) {
		return new MediaPlayResult[size];
	}

}
