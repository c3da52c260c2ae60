/*
 * Wraps library Base64 classes: decode turns Base64 text bytes into raw bytes, and encode turns
 * bytes into a single-line Base64 string, or null for null input.
 */
package com.ixnevo.flow.net.util;

import com.ixnevo.flow.lib.codec.base64.Base64Decoder;
import com.ixnevo.flow.lib.codec.base64.Base64Encoder;

import java.io.IOException;

public class Base64Codec {

    public static byte[] decode(byte[] bytes) {
        Base64Decoder decoder = new Base64Decoder();
        // Stays null if decoding throws; the IOException is only printed, so callers receive null
        // rather than an exception.
        byte[] decodeBytes = null;
        try {
            decodeBytes = decoder.decode(new String(bytes));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decodeBytes;
    }

    public static String encode(byte[] b) {
        if (b != null) {
            Base64Encoder base64Encoder = new Base64Encoder();
            String result = base64Encoder.encode(b);
            result = result.replaceAll("[\\s*\t\n\r]", "");
            return result;
        } else {
            return null;
        }
    }

}
