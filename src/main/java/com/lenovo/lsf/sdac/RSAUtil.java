package com.lenovo.lsf.sdac;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts registration data for the registration server with its RSA public key.
 */
public class RSAUtil {

    /**
     * The key and the result are URL-safe Base64 without padding (Base64Encoder); data longer than
     * one RSA block is encrypted block by block.
     */
    public static String encodeSecret(String base64PubKey, String data) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64Encoder.decode(base64PubKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plain = data.getBytes("UTF-8");
        int block = cipher.getOutputSize(0) - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < plain.length; offset += block) {
            out.write(cipher.doFinal(plain, offset, Math.min(block, plain.length - offset)));
        }
        return Base64Encoder.encode(out.toByteArray());
    }
}
