/*
 * Listens for player broadcasts and copies them into the shared PlayerState, but only when the
 * broadcast's media type matches the content type of the current playlist. A status broadcast
 * stores duration, position, index, mute and volume, resets the result to 0, and, when an image or
 * audio item reports completion, asks PlaybackHandler to move to the next item. A quit broadcast
 * resets the state to a closed player with no current item. A clear broadcast is accepted and
 * ignored.
 */
package com.lenovo.ms.renderserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.renderserver.player.PlaybackHandler;
import com.lenovo.ms.renderserver.player.PlayerState;
import com.lenovo.ms.renderserver.playlist.PlayListManager;
import com.lenovo.ms.renderserver.util.MediaUtils;

public class LocalPlayerReceiver extends BroadcastReceiver {
	private PlayerState playbackState;
	private PlayListManager playerSession;
	private PlaybackHandler playbackHandler;

	/**
	 * Shared singletons are fetched once per receiver instance and reused for every broadcast it
	 * handles.
	 */
	public LocalPlayerReceiver() {
		playbackState = PlayerState.getInstance();
		playerSession = PlayListManager.getInstance();
		playbackHandler = PlaybackHandler.getInstance();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;

		String action = intent.getAction();
		Log.d("RENDER_SEVER", "onReceive       action = " + action);
		int result;
		// The incoming result is only logged; the stored result is set to 0 below regardless of
		// this value.
		result = intent.getIntExtra("result", -1);

		// The "mimeType" extra takes precedence; the intent's own type is used only when that
		// extra is null or empty.
		String mediaType = intent.getStringExtra("mimeType");
		if (TextUtils.isEmpty(mediaType)) {
			mediaType = intent.getType();
		}

		// Broadcasts whose media type does not match the playlist's content type are dropped
		// without touching any state.
		if (MediaUtils.matches(
				playerSession.getPlayListData().getContentType(), mediaType)) {

			String status = intent.getStringExtra("status");
		
			if ("com.lenovo.ms.renderserver.intent.action.command.results.STATUS"
					.equals(action)) {

				Log.d("RENDER_SEVER", "onReceive  result = " + result
						+ "   : mediaType = " + mediaType + " :status = " + status);

				// Any extra that is missing becomes -1 and is stored in PlayerState as -1.
				int duration = intent.getIntExtra("duration", -1);
				int positon = intent.getIntExtra("position", -1);
				int currentIndex = intent.getIntExtra("index", -1);
				int mute = intent.getIntExtra("mute", -1);
				int volume = intent.getIntExtra("volume", -1);
				Log.d("RENDER_SEVER", "onReceive   duration = " + duration
						+ " :position =  " + positon);
				Log.d("RENDER_SEVER", "onReceive   currentIndex = "	+ currentIndex);

				playbackState.setResult(0);
				playbackState.setDuration(duration);
				playbackState.setPosition(positon);
				playbackState.setCurrentIndex(currentIndex);
				playbackState.setMute(mute);
				playbackState.setVolume(volume);

				// A status broadcast without a "status" extra keeps the previously stored player
				// state.
				if (status != null) {
 					playbackState.setPlayerState(status);
				}

				
				// Auto-advance: a completed image or audio item moves to the next item, with true
				// passed as the same flag that the servlet's "next" command uses.
				if(isMediaCompleted(status,mediaType )){
 					playbackHandler.next(context, true,mediaType);
 
				}
			 
			} else if ("com.lenovo.ms.player.intent.action.QUIT_PLAYING"
					.equals(action)) {
 				// Quitting clears timing to 0, marks the player "closed" and sets the current
 				// index to -1, meaning no current item.
 				playbackState.setDuration(0);
				playbackState.setPosition(0);
				playbackState.setPlayerState("closed");
				playbackState.setCurrentIndex(-1);
			} else if ("com.lenovo.ms.player.intent.action.CLEAR_PLAYING"
					.equals(action)) {
				// nothing is done when the playlist is cleared
			}
		}
	}

	
	 /**
	  * Returns true only when the status is exactly "completed" and the non-empty media type
	  * matches the image, audio, photo or music pattern through MediaUtils.matches.
	  */
	 private boolean isMediaCompleted(String status,String mediaType ){ 
		 
		 
		 if(!TextUtils.isEmpty(mediaType)&& MediaUtils.matches(mediaType,"(image/*)|(audio/*)|photo|music")&&
					"completed".equals(status)){
				return true;
			}
		 
	 return false;
	 }

}
