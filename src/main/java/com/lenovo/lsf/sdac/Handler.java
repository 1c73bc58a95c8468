package com.lenovo.lsf.sdac;

/**
 * One step of the registration chain; it hands on to its successor when its condition holds.
 */
public interface Handler {

    Handler getSuccessor();

    void handleRequest();

    void setSuccessor(Handler successor);
}
