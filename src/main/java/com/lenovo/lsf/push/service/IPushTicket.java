package com.lenovo.lsf.push.service;

public interface IPushTicket {

	void register(String sid, String packageName, String receiver);

	void unregister(String sid, String packageName);

	void updatePT();

}
