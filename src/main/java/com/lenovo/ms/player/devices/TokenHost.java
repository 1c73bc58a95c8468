/*
 * Holds the callback that CallbackRunnable uses to deliver a device's tokens.
 */
package com.lenovo.ms.player.devices;

public class TokenHost {
    public interface TokenCallback
    {
        void onTokens(String deviceId, String appliedToken, String issuedToken);
    }
}
