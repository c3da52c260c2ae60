/*
 * Minimal null guard: it throws a NullPointerException with no message, and otherwise returns the
 * argument unchanged.
 */
package com.ixnevo.flow.common.util;

public class NullChecks {
    public static <T> T requireNonNull(T obj) {
        if (obj == null) throw new NullPointerException();
        return obj;
    }
}
