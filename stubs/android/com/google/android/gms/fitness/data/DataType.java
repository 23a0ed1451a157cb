// Stand-in for Google Fit's DataType (Play services is not served by the registries here).
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
