package com.lenovo.ms.magicruntime.api;

import com.lenovo.ms.magicruntime.api.MagicRuntime.OnlineState;

/**
 * Share state for one remote device. There is no constructor taking values and the fields are set
 * one by one, so any of them may still be null.
 */
public class ShareRequest
{
    public static enum ShareMode
    {
        NONE, ACCEPT, BEACCEPT, BOTH;
    }

    private String deviceId;

    private String deviceName;

    private OnlineState state;

    private ShareMode mode;

    /**
     * @param mode the mode to set
     */
    public void setMode(ShareMode mode)
    {
        this.mode = mode;
    }

    /**
     * @param state the state to set
     */
    public void setState(OnlineState state)
    {
        this.state = state;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    /**
     * @param deviceName the deviceName to set
     */
    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }
}
