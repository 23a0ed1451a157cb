// Stand-in for Google Fit's DataPoint (Play services is not served by the registries here): a
// timestamp and one Value per field.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final Map<Field, Value> values = new HashMap<>();
    private long timestampNanos;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        this.timestampNanos = timeUnit.toNanos(timestamp);
        return this;
    }

    public long getTimestamp(TimeUnit timeUnit) {
        return timeUnit.convert(timestampNanos, TimeUnit.NANOSECONDS);
    }

    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            value = new Value();
            values.put(field, value);
        }
        return value;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
