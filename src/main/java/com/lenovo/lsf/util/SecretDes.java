/*
 * Encrypts and decrypts strings with DES under a key derived from a fixed seed string, carrying
 * ciphertext as Base64 text through BASE64Encoder and BASE64Decoder. getEncString encodes text as
 * UTF-8, encrypts it and Base64-encodes the bytes; getDesString reverses those steps. Both
 * directions rebuild the key through getKey on every call, so decryption relies on getKey giving
 * the same key for the same seed. main runs one encryption and one decryption and prints the
 * results.
 */
package com.lenovo.lsf.util;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

public class SecretDes {

    /**
     * Throws NoSuchAlgorithmException if no DES provider is present; the seed bytes come from the
     * platform default charset.
     */
    public static Key getKey(String arrBTmp) throws NoSuchAlgorithmException {
        Key key;
        KeyGenerator generator;
        // The DES key is generated from a SecureRandom seeded with the given string
        SecureRandom sr = null;

        generator = KeyGenerator.getInstance("DES");
        sr = new SecureRandom(arrBTmp.getBytes());
        generator.init(sr);
        key = generator.generateKey();

        return key;
    }

    /**
     * On any failure the error is printed and "" is returned, so callers never see an exception.
     */
    public static String getEncString(String strMing) {
        String strMi = "";
        BASE64Encoder base64en = new BASE64Encoder();
        try {
            byte[] byteMing = strMing.getBytes("UTF8");
            byte[] byteMi = getEncCode(byteMing);
            strMi = base64en.encode(byteMi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMi;
    }

    /**
     * Unlike getEncString, failures propagate: decoding errors are rethrown as they are, and
     * cipher errors arrive wrapped in IllegalStateException from getDesCode.
     */
    public static String getDesString(String strMi) throws Exception {
        BASE64Decoder base64De = new BASE64Decoder();
        try {
            byte[] byteMing = null;
            byte[] byteMi = null;
            byteMi = base64De.decodeBuffer(strMi);
            byteMing = getDesCode(byteMi);
            return new String(byteMing, "UTF8");
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Returns null if any cipher step fails, after printing the error.
     */
    private static byte[] getEncCode(byte[] byteS) {
        byte[] byteFina = null;
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("DES");

            cipher.init(Cipher.ENCRYPT_MODE, getKey("YOUR_DES_KEY"));
            byteFina = cipher.doFinal(byteS);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteFina;

    }

    private static byte[] getDesCode(byte[] byteD) {
        Cipher cipher;
        byte[] byteFina = null;
        try {

            cipher = Cipher.getInstance("DES");

            cipher.init(Cipher.DECRYPT_MODE, getKey("YOUR_DES_KEY"));

            byteFina = cipher.doFinal(byteD);

        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return byteFina;

    }

    /**
     * Encrypts a sample string and prints the Base64 result, then decrypts a fixed Base64 string
     * and prints the plaintext, or the stack trace if decryption fails.
     */
    public static void main(String[] args) throws IOException,
            InvalidKeyException, InvalidKeySpecException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        System.out.println("des demo");
        String key = "YOUR_DES_KEY";
        System.out.println("key=" + key);

        String m = "861740010009461";
        String M = getEncString(m);
        System.out.println("\u5bc6\u6587=" + M);
        String Mi = "JRKuxRAjXZXNLXJ7h+mp1A==";
        String Ming;
        try {
            Ming = getDesString(Mi);
            System.out.println("\u660e\u6587=" + Ming);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
