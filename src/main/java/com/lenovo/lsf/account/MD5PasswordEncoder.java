package com.lenovo.lsf.account;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Lower-case hex MD5 of a string, used for auth tokens and pid passwords.
 */
class MD5PasswordEncoder {
	private static final MD5PasswordEncoder INSTANCE = new MD5PasswordEncoder();

	public static MD5PasswordEncoder instance() {
		return INSTANCE;
	}

	public String encode(String text) {
		return DigestUtils.md5Hex(text);
	}
}
