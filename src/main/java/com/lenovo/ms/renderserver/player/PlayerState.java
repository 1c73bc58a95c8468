/*
 * Keeps one process-wide record of the player's last known status, which the handler and
 * controller share through getInstance. A value of -1 marks an index, position, duration or error
 * not yet known. Fields are plain and unsynchronized, and each write replaces the previous value.
 */
package com.lenovo.ms.renderserver.player;

import java.io.Serializable;

// 播放器状态类
public class PlayerState implements Serializable {

    private static final long serialVersionUID = 8166940617195091766L;

    private String item = "";

    /**
     * Set to "playing" by PlayerController.play and back to "stopped" by stop.
     */
    private String playerState = "stopped";

    private int result;

    private static volatile PlayerState instance = null;

    private int mute = 0;

    private int volume = 0;

    private int position = -1;

    /**
     * Stays -1 until a play stores the item's duration, and drops to 0 on stop. Seek is forwarded
     * only while it is above 0.
     */
    private int duration = -1;

    private int lastError = -1;

    /**
     * -1 means nothing is selected; next then starts at the first item and previous at the last.
     */
    private int currentIndex = -1;

    private long mSize = -1;

    private PlayerState() {
    }

    public static PlayerState getInstance() {
        if (instance == null) {
            synchronized (PlayerState.class) {
                if (instance == null) {
                    instance = new PlayerState();
                }
            }
        }

        return instance;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setPlayerState(String playerState) {
        this.playerState = playerState;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getPlayerState() {
        return this.playerState;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public int getMute() {
        return this.mute;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return this.volume;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public int getLastError() {
        return lastError;
    }
}
