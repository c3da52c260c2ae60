/*
 * Holds a version code as a string, "0" until setVersion runs; SdkService sends it.
 */
package com.ixnevo.flow.net.util;

public class SdkVersion {

    private static String version = "0";

    public static void setVersion(int versionCode) {
        version = String.valueOf(versionCode);
    }

    public static String getVersion() {
        return version;
    }
}
