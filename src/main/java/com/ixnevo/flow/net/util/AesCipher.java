/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, producing and reading
 * Base64 text. A 32-character key string is split in two: the first 16 characters become the key
 * bytes and the last 16 become the IV, so both directions must use the same key string. Any
 * failure, including a wrong key length, is rethrown as ApiException.
 */
package com.ixnevo.flow.net.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.ixnevo.flow.net.exception.ApiException;

public class AesCipher {

    private AesCipher() {
    }

    public final static AesCipher instance = new AesCipher();

    public static String encrypt(String text, String key) throws ApiException{
        try{
            String keyPart = keyPart(key);
            String ivPart = ivPart(key);

            // With ASCII key characters each half is 16 bytes, which gives AES-128 and the 16-byte
            // IV that CBC needs.
            byte[] keyPartBytes = keyPart.getBytes("UTF-8");
            byte[] ivPartBytes = ivPart.getBytes("UTF-8");

            SecretKeySpec secretKeySpec = new SecretKeySpec(keyPartBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(ivPartBytes));
            byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));

            return Base64Codec.encode(bytes);
        } catch (Exception e){
            throw new ApiException(e.getMessage(), e);
        }
    }

    public static String decrypt(String text, String key) throws ApiException{
        try{
            String keyPart = keyPart(key);
            String ivPart = ivPart(key);

            byte[] keyPartBytes = keyPart.getBytes("UTF-8");
            byte[] ivPartBytes = ivPart.getBytes("UTF-8");

            SecretKeySpec secretKeySpec = new SecretKeySpec(keyPartBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(ivPartBytes));
            // Base64 decoding comes before decryption, so the input must be the Base64 form that
            // encrypt returns.
            byte[] bytes = cipher.doFinal(Base64Codec.decode(text.getBytes("UTF-8")));

            return new String(bytes);
        } catch (Exception e){
            throw new ApiException(e.getMessage(), e);
        }
    }


    private static String keyPart(String key) throws ApiException{
        if (key.length() != 32)
            throw new ApiException("Default key size 32");

        return key.substring(0, 16);
    }

    private static String ivPart(String key) throws ApiException {
        if (key.length() != 32)
            throw new ApiException("Default Key size 32");

        return key.substring(16);
    }

}
