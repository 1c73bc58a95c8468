package com.lenovo.lsf.account;

/**
 * Message codes the PsLoginActivity worker threads post to its handler; they stay clear of the
 * handler's own codes 0, 1, 2, 5 and 6.
 */
class PsErrorCode {
	static final int RCODE_LOGIN_FAILURE = 100;
	static final int RCODE_LOGIN_RESEND_SUCCESS = 101;
	static final int RCODE_LOGIN_RESEND_FAILURE = 102;
	static final int RCODE_ONEKEY_REGISTER_ERR = 103;
	static final int RCODE_REGISTER_SUCCESS = 104;
	static final int RCODE_REGISTER_FAILURE = 105;
	static final int RCODE_REGISTER_RESEND_SUCCESS = 106;
	static final int RCODE_REGISTER_RESEND_FAILURE = 107;
	static final int RCODE_USS_CHECK_DEVICE_SUCCESS = 108;
	static final int RCODE_USS_CHECK_DEVICE_FAILURE = 109;
}
