package com.solraria.kaas.library.external;

/**
 * When the vehicle reports an item: on every change, every period (seconds), or when the value
 * leaves the thresholds.
 */
public class SynthesisChangedOptions {
    private final float highThreshold;
    private final float lowThreshold;
    private final boolean onChange;
    private final int period;

    /**
     * Nothing checks that lowThreshold is below highThreshold or that period is positive; every
     * value is kept exactly as given by the caller.
     */
    public SynthesisChangedOptions(float highThreshold, float lowThreshold, boolean onChange, int period) {
        this.highThreshold = highThreshold;
        this.lowThreshold = lowThreshold;
        this.onChange = onChange;
        this.period = period;
    }

    public float getHighThreshold() {
        return highThreshold;
    }

    public float getLowThreshold() {
        return lowThreshold;
    }

    public boolean getOnChange() {
        return onChange;
    }

    public int getPeriod() {
        return period;
    }
}
