package com.lenovo.lsf.sdac;

import android.content.Context;

/**
 * Last step of the chain. It is a process-wide singleton that keeps the context from the first
 * caller.
 */
public class SDACRegisterHandler implements Handler {

    private static int times = 0;
    private static SDACRegisterHandler instance = null;
    private Context context;
    private boolean registering = false;

    private SDACRegisterHandler(Context context) {
        super();
        this.context = context;
    }

    public synchronized static SDACRegisterHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SDACRegisterHandler(context);
        }
        return instance;
    }

    public synchronized void execRegister() {
        // at most 6 attempts, one at a time
        if (registering || times >= 6) {
            return;
        }
        registering = true;
        // The application context is used so the thread doesn't hold the caller's context.
        new Thread(new SDACRegisterThread(context.getApplicationContext())).start();
        times++;
    }

    @Override
    public Handler getSuccessor() {
        return null;
    }

    @Override
    public void handleRequest() {
        SDACManager.sdacRegisterState = SDACManager.Constant.SDAC_NETWORK;
        execRegister();
    }

    @Override
    public void setSuccessor(Handler successor) {

    }

    /**
     * Allows the next attempt to start, up to the cap.
     */
    public synchronized void resetRegistering() {
        registering = false;
    }

    public synchronized void onSuccessed() {
    }

}
