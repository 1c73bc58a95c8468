package com.lenovo.lsf.sdac;

import java.io.IOException;

import net.iharder.Base64;

/**
 * The public-domain Base64 coder (net.iharder:base64) under the name this package uses.
 */
public class Base64_EXT {

    public static String encodeBytes(byte[] source, int options) throws IOException {
        return Base64.encodeBytes(source, options);
    }

    public static byte[] decode(String s, int options) throws IOException {
        return Base64.decode(s, options);
    }
}
