package com.telnetro.trivoly.data.database;

import io.realm.RealmObject;
import io.realm.h;

/**
 * Timed, tagged database entry
 */

public class TimedEntry  extends RealmObject implements h {

    private long timestamp;

    private String name;

    private int value;

    private String tag;

    @Override
    public String d() {
        return name;
    }

    @Override
    public String e() {
        return tag;
    }

    @Override
    public long e_() {
        return timestamp;
    }

    @Override
    public int f() {
        return value;
    }

    @Override
    public void b(String s) {
        this.tag = s;
    }

    @Override
    public void a(long n) {
        this.timestamp = n;
    }

    @Override
    public void a(String s) {
        this.name = s;
    }

    @Override
    public void a(int v) {
        this.value = v;
    }

    public TimedEntry(){
    }

    /**
     * The timestamp is the creation time in epoch milliseconds.
     */
    public TimedEntry(String namespace, int value){
        this.timestamp = System.currentTimeMillis();
        this.name = namespace;
        this.value = value;
    }

    /**
     * Both getters return the same fields through the interface methods.
     */
    public String getName() {
        return d();
    }

    public long getTimestamp() {
        return e_();
    }
}
