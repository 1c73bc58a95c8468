package com.lenovo.lsf.push.service;

public interface IPushMessage {

	void expire(int timeoutType);

	void offline();

	void online();

	void resetFailCount();

	void start();

	void stop();

	void resetDayPollCount();

	void switchOff();

	void switchOn();

	void udpAvaliable();

	void udpUnAvaliable();

}
