/*
 * Converts bytes to URL-safe Base64 with the "=" padding stripped, and restores that padding
 * before decoding.
 */
package com.lenovo.lsf.sdac;

import net.iharder.Base64;

public class Base64Encoder {
	
	public static byte[] decode(String str) throws Exception{
		int len = str.length();
		int r = len % 4;
		// For example, length 6 leaves remainder 2, so "==" is appended.
		String padded = (r==3)?str+"=":(r==2)?str+"==":str;
		return Base64.decode(padded, Base64.URL_SAFE);
	}

	public static String encode(byte[] data) throws Exception {
		String s = Base64.encodeBytes(data, Base64.URL_SAFE);
		int index = s.indexOf("=");
		if (index > -1) {
			return s.substring(0, index);
		}
		return s;
	}
}
