/*
 * Mutable static settings shared by the whole process; any code may change them, and nothing here
 * resets them.
 */
package com.ixnevo.flow.net;

/**
 * Process-wide settings. RozFeedManager.init fills app, value, packageName and versionName.
 */
public class AppConfig {
    public static String app;
    public static String value;
    public static String packageName;
    public static String versionName;
    /** Name of the SDK's preferences file. */
    public static String appId = "rozfeed";
    public static String appKey = "rozfeed";
    /** Stored in place of an id that is not known yet. */
    public static String defaultId = "-1";
    /**
     * Starts as null; FeedTestBase sets it back to null before each test.
     */
    public static String deviceId;
    /** The SDK server's base URL: the system property rozfeed.baseUrl, or set it before init. */
    public static String baseUrl = System.getProperty("rozfeed.baseUrl", "http://127.0.0.1:8080/");
}
