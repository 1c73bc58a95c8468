package com.lenovo.ms.player.music;

import android.util.Log;
import android.widget.Toast;

import com.lenovo.ms.LocalPlayerResProxy;

/**
 * Shows the broken-file message on the service's single shared toast, reusing it when it exists so
 * repeated failures replace the text instead of stacking toasts.
 */
class BrokenFileToast implements Runnable {
    BrokenFileToast(PlayStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // toastLock covers the null check and the creation, so two runs cannot each build a toast.
        synchronized (receiver.service.toastLock) {
            if (receiver.service.toast != null) {
                // The reused toast is cancelled before its text and duration change, so show()
                // below starts it again.
                receiver.service.toast.cancel();
                receiver.service.toast.setText(LocalPlayerResProxy.get_music_string_msplayer_music_broken_file());
                receiver.service.toast.setDuration(Toast.LENGTH_LONG);
                Log.d("MultiPlayer", "perform broken file!!!!!!!!!!!11" + receiver.service.toast);
            } else {
                receiver.service.toast = Toast.makeText(receiver.service, LocalPlayerResProxy.get_music_string_msplayer_music_broken_file(),
                        Toast.LENGTH_LONG);
                Log.d("MultiPlayer", "perform broken file!!!!!!!!!!!11create new toast");
            }
            receiver.service.toast.show();
        }
    }

    final PlayStateReceiver receiver;
}
