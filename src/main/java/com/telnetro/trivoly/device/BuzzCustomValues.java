package com.telnetro.trivoly.device;

/**
 * Plain holder for the seven settings last written to the band's custom service (LED colour,
 * interval, duration, delay, brightness, threshold, repetitions), with no validation; every field
 * starts at 0 until its setter is called.
 */
public class BuzzCustomValues {
    private int ledColor;
    private int interval;
    private int duration;
    private int delay;
    private int brightness;
    private int threshold;
    private int repetitionCount;

    public BuzzCustomValues() {}

    public int getLedColor() {
        return ledColor;
    }

    public void setLedColor(final int ledColor) {
        this.ledColor = ledColor;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(final int interval) {
        this.interval = interval;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(final int delay) {
        this.delay = delay;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(final int brightness) {
        this.brightness = brightness;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(final int threshold) {
        this.threshold = threshold;
    }

    public int getRepetitionCount() {
        return repetitionCount;
    }

    public void setRepetitionCount(final int repetitionCount) {
        this.repetitionCount = repetitionCount;
    }
}
