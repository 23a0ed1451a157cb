package com.telnetro.trivoly.device;

/**
 * Plain holder for seven int values with no validation; every field starts at 0 until its setter
 * is called.
 */
public class IntSetting {
    private int first;
    private int second;
    private int third;
    private int fourth;
    private int fifth;
    private int sixth;
    private int seventh;

    public IntSetting() {}

    public int getFirst() {
        return first;
    }

    public void setFirst(final int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(final int second) {
        this.second = second;
    }

    public int getThird() {
        return third;
    }

    public void setThird(final int third) {
        this.third = third;
    }

    public int getFourth() {
        return fourth;
    }

    public void setFourth(final int fourth) {
        this.fourth = fourth;
    }

    public int getFifth() {
        return fifth;
    }

    public void setFifth(final int fifth) {
        this.fifth = fifth;
    }

    public int getSixth() {
        return sixth;
    }

    public void setSixth(final int sixth) {
        this.sixth = sixth;
    }

    public int getSeventh() {
        return seventh;
    }

    public void setSeventh(final int seventh) {
        this.seventh = seventh;
    }
}
