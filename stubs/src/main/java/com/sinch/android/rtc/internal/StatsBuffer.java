/*
 * Stand-in for the calling SDK's internals (com.sinch.android.rtc.internal, not served by the
 * registries here): a fixed-size window of the most recent stats samples, which the call-quality
 * warning controllers judge.
 */
package com.sinch.android.rtc.internal;

import java.util.ArrayDeque;

public class StatsBuffer {
    private final int size;
    private final int samplesAboveThresholdForWarning;
    private final double warningThreshold;
    private final ArrayDeque<Double> values;

    public StatsBuffer(int size) {
        this(size, size, Double.MAX_VALUE);
    }

    /**
     * @param samplesAboveThresholdForWarning how many of the buffered samples have to be above
     *                                        warningThreshold for isAboveThreshold
     */
    public StatsBuffer(int size, int samplesAboveThresholdForWarning, double warningThreshold) {
        this.size = size;
        this.samplesAboveThresholdForWarning = samplesAboveThresholdForWarning;
        this.warningThreshold = warningThreshold;
        this.values = new ArrayDeque<>(size);
    }

    /** Adds a sample; once the buffer is full the oldest one is dropped. */
    public void add(double value) {
        if (values.size() == size) {
            values.removeFirst();
        }
        values.addLast(value);
    }

    public boolean isFull() {
        return values.size() >= size;
    }

    public boolean isAboveThreshold() {
        int above = 0;
        for (double value : values) {
            if (value > warningThreshold) {
                above++;
            }
        }
        return above >= samplesAboveThresholdForWarning;
    }

    /** Population standard deviation of the buffered samples; 0 when empty. */
    public double getStandardDeviation() {
        if (values.isEmpty()) {
            return 0.0;
        }
        double sum = 0.0;
        for (double value : values) {
            sum += value;
        }
        double mean = sum / values.size();
        double squares = 0.0;
        for (double value : values) {
            squares += (value - mean) * (value - mean);
        }
        return Math.sqrt(squares / values.size());
    }

    public boolean getAllValuesZero() {
        for (double value : values) {
            if (value != 0.0) {
                return false;
            }
        }
        return !values.isEmpty();
    }
}
