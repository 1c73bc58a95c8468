/*
 * Keeps ControlButton's volume field, the system volume and the volume UI in step with the seek
 * bar: a touch start, a user drag and a touch release each copy the bar's progress into volume,
 * apply it, then refresh the UI.
 */
package com.lenovo.ms.player.gadget;

import android.widget.SeekBar;

class ControlButtonSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ControlButton button;

    ControlButtonSeekListener(ControlButton button) {
        this.button = button;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Changes not made by the user, such as setProgress calls, are skipped and leave volume as
        // it was.
        if (fromUser) {
            button.volume = progress;
            button.setSystemVolume(button.volume);
            button.syncVolumeUi();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        button.volume = seekBar.getProgress();
        button.setSystemVolume(button.volume);
        button.syncVolumeUi();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        button.volume = seekBar.getProgress();
        button.setSystemVolume(button.volume);
        button.syncVolumeUi();
    }

}
