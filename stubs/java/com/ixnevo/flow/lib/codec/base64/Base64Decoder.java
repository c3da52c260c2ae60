/*
 * Stand-in (stubs/) for the Base64 codec library that the SDK's signing uses, which no registry
 * serves under this name. It hands on to java.util.Base64.
 */
package com.ixnevo.flow.lib.codec.base64;

import java.io.IOException;
import java.util.Base64;

public class Base64Decoder {

    /** Throws IOException when the text is not Base64. */
    public byte[] decode(String text) throws IOException {
        try {
            return Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
