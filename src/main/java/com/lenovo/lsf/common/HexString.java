package com.lenovo.lsf.common;

public class HexString {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

}
