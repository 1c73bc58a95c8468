package com.lenovo.ms.player.playcontrol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a MediaPlayCommand through its Parcel constructor; newArray returns empty slots.
 */
class MediaPlayCommandCreator implements Parcelable.Creator<MediaPlayCommand> {

	@Override
	public MediaPlayCommand createFromParcel(Parcel source) {
		return new MediaPlayCommand(source);
	}

	@Override
	public MediaPlayCommand[] newArray(int size) {
		return new MediaPlayCommand[size];
	}

}
