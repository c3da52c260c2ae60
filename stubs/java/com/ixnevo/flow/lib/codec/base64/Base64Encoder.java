/*
 * Stand-in (stubs/) for the Base64 codec library that the SDK's signing uses, which no registry
 * serves under this name. It hands on to java.util.Base64.
 */
package com.ixnevo.flow.lib.codec.base64;

import java.util.Base64;

public class Base64Encoder {

    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
