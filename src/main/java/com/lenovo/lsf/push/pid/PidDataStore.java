package com.lenovo.lsf.push.pid;

public interface PidDataStore {

    String getPassword();

    String getPid();

    boolean savePidAndPassword(String pid, String password);

}
