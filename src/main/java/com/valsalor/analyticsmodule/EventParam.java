/*
 * Key-value pair for one event parameter; the key is fixed, and the value is replaced when a
 * builder sees the same key again.
 */
package com.valsalor.analyticsmodule;

public class EventParam {

    private String key;
    private Object value;

    EventParam(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
