/*
 * Gson fills the private fields directly by reflection, so they need no setters.
 */
package com.ixnevo.flow.net.entities;

/**
 * The server's answer: a status, 200 on success, and its data.
 */
public class BaseEntity<T> {
    private int status;
    private T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
