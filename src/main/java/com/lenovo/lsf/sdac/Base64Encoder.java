package com.lenovo.lsf.sdac;

public class Base64Encoder {
	
	public static byte[] decode(String str) throws Exception{
		int len = str.length();
		int r = len % 4;
		// Restores the padding that encode strips. Length 10 gives r 2, so "==" is added.
		String arg0 = (r==3)?str+"=":(r==2)?str+"==":str;
		return Base64_EXT.decode(arg0, 16);
	}

	public static String encode(byte[] arg0) throws Exception {
		String s = Base64_EXT.encodeBytes(arg0, 16);
		// Everything from the first '=' is cut off.
		int index = s.indexOf("=");
		if (index > -1) {
			return s.substring(0, index);
		}
		return s;
	}
}
