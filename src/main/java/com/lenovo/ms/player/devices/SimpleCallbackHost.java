/*
 * Holds a callback interface with a single no-argument completion method.
 */
package com.lenovo.ms.player.devices;

public class SimpleCallbackHost {
    public interface SimpleCallback
    {

        void onDone();
    }
}
