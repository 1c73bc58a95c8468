package com.lenovo.ms.player.music;

import android.util.Log;
import android.widget.Toast;

import com.lenovo.ms.LocalPlayerResProxy;

/**
 * Shows the broken-file message on the screen's single shared toast, reusing it when it exists so
 * repeated failures replace the text instead of stacking toasts.
 */
class BrokenFileToast implements Runnable {
    BrokenFileToast(PlayStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // toastLock covers the null check and the creation, so two runs cannot each build a toast.
        synchronized (receiver.activity.lock) {
            if (receiver.activity.toast != null) {
                // The reused toast is cancelled before its text and duration change, so show()
                // below starts it again.
                receiver.activity.toast.cancel();
                receiver.activity.toast.setText(LocalPlayerResProxy.get_music_string_msplayer_music_broken_file());
                receiver.activity.toast.setDuration(Toast.LENGTH_LONG);
                Log.d("MultiPlayer", "perform broken file!!!!!!!!!!!11" + receiver.activity.toast);
            } else {
                receiver.activity.toast = Toast.makeText(receiver.activity, LocalPlayerResProxy.get_music_string_msplayer_music_broken_file(),
                        Toast.LENGTH_LONG);
                Log.d("MultiPlayer", "perform broken file!!!!!!!!!!!11create new toast");
            }
            receiver.activity.toast.show();
        }
    }

    final PlayStateReceiver receiver;
}
