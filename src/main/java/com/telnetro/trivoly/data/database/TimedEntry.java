/*
 * Realm model for a named integer reading with a timestamp and an optional tag. The
 * realmGet$/realmSet$ accessors read and write the plain fields, and the public getters go through
 * them.
 */
package com.telnetro.trivoly.data.database;

import io.realm.RealmObject;

/**
 * Timed, tagged database entry
 */

public class TimedEntry  extends RealmObject {

    private long timestamp;

    private String name;

    private int value;

    private String tag;

    public String realmGet$name() {
        return name;
    }

    public String realmGet$tag() {
        return tag;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public int realmGet$value() {
        return value;
    }

    public void realmSet$tag(String s) {
        this.tag = s;
    }

    public void realmSet$timestamp(long n) {
        this.timestamp = n;
    }

    public void realmSet$name(String s) {
        this.name = s;
    }

    public void realmSet$value(int v) {
        this.value = v;
    }

    /**
     * Realm requires a public no-argument constructor to create instances itself.
     */
    public TimedEntry(){
    }

    public TimedEntry(String namespace, int value){
        // Wall-clock milliseconds since the epoch at construction. The tag is left null.
        this.timestamp = System.currentTimeMillis();
        this.name = namespace;
        this.value = value;
    }

    public String getName() {
        return realmGet$name();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }
}
