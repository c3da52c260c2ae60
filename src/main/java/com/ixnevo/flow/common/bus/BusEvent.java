/*
 * Event value carrying a tag and a message fixed at construction. Code and payload are never
 * assigned in this class, so their getters return 0 and null.
 */
package com.ixnevo.flow.common.bus;

public class BusEvent {

    private String tag;
    private String message;
    private int code;
    private Object payload;

    public BusEvent(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public Object getPayload() {
        return payload;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
