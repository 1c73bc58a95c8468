/*
 * Turns renderer command broadcasts into calls on a PlaybackCommandListener. The constructor
 * builds an IntentForwarder and an IntentFilter for eleven command actions, but nothing is
 * received until startListening registers the forwarder with the context. Each delivered intent
 * comes back through onCommandIntent. That method drops the intent unless its action and MIME type
 * are present and the type starts with the configured prefix, then calls the listener method that
 * matches the action. Call stopListening before release, because release clears the receiver and
 * any later unregistering is skipped.
 */
package com.lenovo.ms.player.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Receives playback command broadcasts and forwards them to a listener.
 */
public class PlaybackCommandReceiver
{

	public interface PlaybackCommandListener
	{
		void play();

		void stop();

		void resume();

		void pause();

		void reportStatus();

		// seek to the given position
		void seekTo(int position);

		void setVolume(int volume);

		void setMuted(boolean isMuted);
		
		void playPrevious();
		
		void playNext();
		
		void quitPlaying();
		
	}

	private final int protocolVersion = 2;

	private Context context = null;

	private IntentFilter intentFilter = null;

	private PlaybackCommandListener listener = null;

	/**
	 * Used twice: as the filter's data type and as the string that every incoming MIME type must
	 * start with.
	 */
	private String mimeTypePrefix = null;

	private BroadcastReceiver receiver = null;

	public PlaybackCommandReceiver(Context context, String mimeTypePrefix)
	{
		this.context = context;
		this.mimeTypePrefix = mimeTypePrefix;
		this.initReceiver();
	}

	/**
	 * Returns true only for the launch action; any other action, or a null one, gives false
	 * because equals is called on the constant.
	 */
	public static boolean isLaunchPlayerIntent(Intent intent)
	{
		boolean launch = "com.lenovo.ms.renderserver.intent.action.LaunchPlayer".equals(intent.getAction());
		return launch;
	}

	/**
	 * Package-private entry point used by IntentForwarder; the listener must be set before a
	 * matching broadcast arrives, since it is dereferenced without a check.
	 */
	final void onCommandIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		String action = intent.getAction();
		if (action == null)
		{
			return;
		}
		String onePlayMime = intent.getType();
		if (onePlayMime == null)
		{
			return;
		}
		// Example: with prefix "video/", a type of "video/mp4" passes and "audio/mp3" is dropped.
		if (!onePlayMime.startsWith(this.mimeTypePrefix))
		{
			return;
		}
		if ("com.lenovo.ms.renderserver.intent.action.command.STATUS".equals(action))
		{
			this.listener.reportStatus();
		}
		else if ("com.lenovo.ms.renderserver.intent.action.command.PLAY".equals(action))
		{
			this.listener.play();
		}
		else if ("com.lenovo.ms.renderserver.intent.action.command.PAUSE".equals(action))
		{
			this.listener.pause();
		}
		else if ("com.lenovo.ms.renderserver.intent.action.command.STOP".equals(action))
		{
			this.listener.stop();
		}
		else if ("com.lenovo.ms.renderserver.intent.action.command.RESUME".equals(action))
		{
			this.listener.resume();
		}
		else if ("com.lenovo.ms.renderserver.intent.action.command.SEEK".equals(action))
		{
			// A missing position extra seeks to 0.
			int position = intent.getIntExtra("position", 0);
			this.listener.seekTo(position);
		}
		else if ("com.lenovo.ms.renderserver.intent.action.command.VOLUME".equals(action))
		{
			int volume = intent.getIntExtra("volume", 0);
			this.listener.setVolume(volume);
		}
		else if ("com.lenovo.ms.renderserver.intent.action.command.MUTE".equals(action))
		{
			// Only an extra equal to 1 mutes: mute=1 gives setMuted(true), while 0, 2 or a missing
			// extra gives false.
			boolean onPlaying = (1 == intent.getIntExtra("mute", 0));
			this.listener.setMuted(onPlaying);
		}else if("com.lenovo.ms.renderserver.intent.action.command.PREVIOUS".equals(action)){
			this.listener.playPrevious();
		}else if("com.lenovo.ms.renderserver.intent.action.command.NEXT".equals(action)){
			this.listener.playNext();
		}else if("com.lenovo.ms.renderserver.intent.action.command.QUIT_PLAYING".equals(action)){
			this.listener.quitPlaying();
		}
	}

	private IntentFilter buildIntentFilter()
	{
		this.intentFilter = new IntentFilter();
		this.intentFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.MUTE");
		this.intentFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.NEXT");
		this.intentFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.PAUSE");
		this.intentFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.PLAY");
		this.intentFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.PREVIOUS");
		this.intentFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.QUIT_PLAYING");
		this.intentFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.RESUME");
		this.intentFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.SEEK");
		this.intentFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.STATUS");
		this.intentFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.STOP");
		this.intentFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.VOLUME");
		try
		{
			// If the prefix is not a valid MIME type, the error is only logged and the filter
			// keeps its actions with no data type.
			this.intentFilter.addDataType(this.mimeTypePrefix);
		}
		catch (IntentFilter.MalformedMimeTypeException e)
		{
			Log.e("MagicShow", e.getMessage(), e);
		}
		return this.intentFilter;
	}

	/**
	 * Runs from the constructor, so the receiver and filter exist before any registration.
	 */
	private void initReceiver()
	{
		this.receiver = new IntentForwarder(this);
		this.buildIntentFilter();
	}

	private void registerReceiver()
	{
		if (this.receiver != null)
		{
			this.context.registerReceiver(this.receiver, this.intentFilter);
		}
	}

	private void unregisterReceiver()
	{
		if (this.receiver != null)
		{
			this.context.unregisterReceiver(this.receiver);
		}
	}

	/**
	 * Drops every reference without unregistering; afterwards registerReceiver and
	 * unregisterReceiver do nothing because receiver is null.
	 */
	public void release()
	{
		this.receiver = null;
		this.intentFilter = null;
		this.listener = null;
		this.context = null;
		this.mimeTypePrefix = null;
	}

	public void setListener(PlaybackCommandListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Registers the forwarder with the stored filter; callbacks then arrive through
	 * onCommandIntent.
	 */
	public void startListening()
	{
		this.registerReceiver();
	}

	public void stopListening()
	{
		this.unregisterReceiver();
	}

}
