/*
 * A checked exception carrying a message and, optionally, the cause it wraps.
 */
package com.ixnevo.flow.net.exception;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
