/*
 * Supplies the pieces of a challenge-response exchange: a random nonce, the signed-in user name,
 * and an MD5 auth token that PsAuthenServiceL derives from random plus challenge.
 */
package com.lenovo.ms.deviceserver.security.permission.http;

import android.content.Context;

import com.lenovo.lsf.account.PsAuthenServiceL;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;

public class AuthUtils {
	

	/**
	 * Returns 32 uppercase hex characters, the MD5 of 16 secure random bytes followed by the
	 * decimal string of time multiplied by a random int. The multiplication may wrap around, which
	 * only changes the digest input. Any exception leaves the result null.
	 */
	public static String generateNonce(){
		Random num = new SecureRandom();
		long currentTimeMillis = System.currentTimeMillis();

		String nonce = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] seed = new byte[16];
			num.nextBytes(seed);
			digest.update(seed);
			String string = Long.toString(currentTimeMillis * num.nextInt());
			digest.update(string.getBytes());
			nonce = new String(Hex.encodeHex(digest.digest())).toUpperCase();
		} catch (Exception e) {
		}
		return nonce;

	}
	
	public static String getUserName(Context context) {
		String userName = PsAuthenServiceL.getUserName(context);
		return userName;
	}
	
	/**
	 * Concatenates random and challenge with no separator before delegating.
	 */
	public static String getMd5AuthToken(Context context,String random,String challenge){
		return PsAuthenServiceL.getMD5AuthToken(context,random+challenge);
	}

}
