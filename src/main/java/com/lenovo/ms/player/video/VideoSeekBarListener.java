/*
 * Ties a volume seek bar to the video controller: while the bar moves, the controller's
 * remoteVolumeLocked flag is held true, and on release the flag clears and the final bar position
 * is applied as the volume.
 */
package com.lenovo.ms.player.video;

import android.widget.SeekBar;

import com.lenovo.ms.player.gadget.PlayToControllerOverlay;

class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayToVideoController controller;
    
    VideoSeekBarListener(final PlayToVideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromuser) {
        controller.remoteVolumeLocked = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        controller.remoteVolumeLocked =true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        controller.remoteVolumeLocked =false;
        ((PlayToControllerOverlay)controller.overlay).getVolumeController().setTouchVolumeKey(false);
        // pendingVolume is stored before setVolume is called, so both end up holding the same
        // released position.
        controller.pendingVolume=seekBar.getProgress();
        controller.setVolume(seekBar.getProgress());
    }
}
