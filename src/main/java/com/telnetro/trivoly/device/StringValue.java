/*
 * Holds one mutable string, which is null until setValue is called.
 */
package com.telnetro.trivoly.device;

public class StringValue {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
