/*
 * Runs RemotePlayer's play-control messages on the handler's thread: commands go to handleCommand,
 * and error events show a toast chosen by the error code, then report that code through
 * notifyPlayError. PlayControlCallback posts both kinds. Codes with no case of their own, such as
 * 0 or 3, get the unknown-error toast.
 */
package com.lenovo.ms.player.gadget;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.ms.LocalPlayerResProxy;

class PlayToMessageHandler extends Handler {
	final RemotePlayer owner;

	PlayToMessageHandler(RemotePlayer owner) {
		this.owner = owner;
	}

	// what 0 carries a command in arg1, what 1 an error code in arg2.
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// arg1 is passed on unchanged; PlayControlCallback puts a play state or a result
			// errCode there.
			owner.handleCommand(msg.arg1);
			break;
		case 1:
			// arg1 of an error message holds the event type and is not read here.
			switch (msg.arg2) {
			case 1:
				Toast.makeText(owner.context,
						LocalPlayerResProxy.get_play_to_unknown_error(),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(owner.context,
						LocalPlayerResProxy.get_play_to_connection_error(),
						Toast.LENGTH_SHORT).show();
				break;
			case 36:
				Toast.makeText(owner.context,
						LocalPlayerResProxy.get_play_to_socket_timeout_error(),
						Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(owner.context,
						LocalPlayerResProxy.get_remote_server_unresponsive(),
						Toast.LENGTH_SHORT).show();
				break;
			case 403:
				Toast.makeText(owner.context,
						LocalPlayerResProxy.unable_to_connect_to_the_client(),
						Toast.LENGTH_SHORT).show();
				break;
			// These codes show no toast but still reach notifyPlayError below.
			case 4:
			case 40:
			case 501:
				break;
			case 33:
			// 33 and 34 show the same connection-error text as code 2.
			case 34:
				Toast.makeText(owner.context,
						LocalPlayerResProxy.get_play_to_connection_error(),
						Toast.LENGTH_SHORT).show();
				break;
			case 31:
			// 31 and 35 share the parse-data error text.
			case 35:
				Toast.makeText(owner.context,
						LocalPlayerResProxy.get_play_to_parse_data_error(),
						Toast.LENGTH_SHORT).show();
				break;
			case 37:
				Toast.makeText(owner.context,
						LocalPlayerResProxy.get_failed_to_get_files_attributes(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(owner.context,
						LocalPlayerResProxy.get_play_to_unknown_error(),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// notifyPlayError gets the raw code after any toast is queued.
			owner.notifyPlayError(msg.arg2);
			break;
		default:
			break;
		}
	}
}
