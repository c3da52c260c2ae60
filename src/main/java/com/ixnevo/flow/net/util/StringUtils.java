/*
 * Small null-aware text checks and a cleanup to printable ASCII.
 */
package com.ixnevo.flow.net.util;

public class StringUtils {

    /** True when the text holds at least one character that is not white space. */
    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** Keeps printable ASCII only, so the text can travel in a header or a query. */
    public static String sanitize(String text) {
        // Throws NullPointerException on null. Trimming after stripping means a tab, then ab c,
        // then a newline gives ab c, and café gives caf.
        return text.replaceAll("[^\\x20-\\x7e]", "").trim();
    }
}
