/*
 * Rebuilds PlayListItemValue objects from a Parcel through their package-private constructor, and
 * makes typed arrays for Parcelable.
 */
package com.lenovo.ms.renderserver.playlist;

import android.os.Parcel;
import android.os.Parcelable;

class PlayListItemValueCreator implements Parcelable.Creator<PlayListItemValue> {
	public PlayListItemValue createFromParcel(Parcel source) {
		return new PlayListItemValue(source);
	}

	public PlayListItemValue[] newArray(int size) {
		return new PlayListItemValue[size];
	}
}
