/*
 * Mutable options for one item's subscription, which the mapper writes as the on-change flag,
 * period and the two thresholds.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

/**
 * When the box reports an item: on change, every period (seconds), or outside the thresholds.
 */
public class SubscriptionOptions {
    private float highThreshold;
    private float lowThreshold;
    private boolean onChange;
    /**
     * Written as a signed four-byte int.
     */
    private int period;

    /**
     * Private, so options start from the factory. Fields never set stay zero or false, and those
     * zeros are what gets written.
     */
    private SubscriptionOptions() {
    }

    /**
     * Only onChange is set here; the period and both thresholds stay zero unless their setters are
     * called.
     */
    public static SubscriptionOptions buildOnChangeOption() {
        SubscriptionOptions options = new SubscriptionOptions();
        options.onChange = true;
        return options;
    }

    public float getHighThreshold() {
        return highThreshold;
    }

    public void setHighThreshold(float highThreshold) {
        this.highThreshold = highThreshold;
    }

    public float getLowThreshold() {
        return lowThreshold;
    }

    public void setLowThreshold(float lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public boolean isOnChange() {
        return onChange;
    }

    public void setOnChange(boolean onChange) {
        this.onChange = onChange;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
