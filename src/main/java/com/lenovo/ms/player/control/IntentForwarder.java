/*
 * Adapts the Android broadcast callback to PlaybackCommandReceiver, passing each received intent
 * to the owner's onCommandIntent and ignoring the context.
 */
package com.lenovo.ms.player.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class IntentForwarder extends BroadcastReceiver
{

	final PlaybackCommandReceiver owner;

	IntentForwarder(PlaybackCommandReceiver owner)
	{
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.owner.onCommandIntent(intent);
	}

}
