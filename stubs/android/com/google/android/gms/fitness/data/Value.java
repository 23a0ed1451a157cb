// Stand-in for Google Fit's Value (Play services is not served by the registries here): one
// field's value in a DataPoint.
package com.google.android.gms.fitness.data;

public final class Value {
    private int intValue;
    private boolean set;

    public void setInt(int value) {
        this.intValue = value;
        this.set = true;
    }

    public int asInt() {
        return intValue;
    }

    public boolean isSet() {
        return set;
    }
}
