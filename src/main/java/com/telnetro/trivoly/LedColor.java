/*
 * One LED color of the wristband: a string resource for its name and its index from 0 to 7, which
 * is both the value written to the device and the value stored per app.
 */
package com.telnetro.trivoly;

public class LedColor {

    private final int nameRes;
    private final int index;

    public LedColor(int nameRes, int index) {
        this.nameRes = nameRes;
        this.index = index;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getValue() {
        return index;
    }

    public int getColor() {
        return index;
    }
}
