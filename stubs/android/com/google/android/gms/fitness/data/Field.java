// Stand-in for Google Fit's Field (Play services is not served by the registries here).
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_BPM = new Field("bpm");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
