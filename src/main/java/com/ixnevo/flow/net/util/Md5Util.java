/*
 * Computes the MD5 digest of a stream by reading it in 1024-byte chunks to its end, and returns
 * the digest as 32 lowercase hex digits.
 */
package com.ixnevo.flow.net.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(InputStream is) throws NoSuchAlgorithmException, IOException {
        StringBuffer itemBuffer = new StringBuffer();
        byte[] b = new byte[1024];
        int len = 0;

        MessageDigest digester = MessageDigest.getInstance("MD5");
        while ((len = is.read(b)) != -1) {
            digester.update(b, 0, len);
        }

        byte[] bs = digester.digest();

        String temp = null;
        for (int i = 0; i < bs.length; i++) {
            // Adding 0x100 forces three hex digits, and dropping the first keeps any leading zero:
            // byte 0x0a gives "10a", then "0a".
            temp = Integer.toString((bs[i] & 0xff) + 0x100, 16).substring(1);
            itemBuffer.append(temp);
        }

        return itemBuffer.toString();
    }
}
