/*
 * Mutable holder filled through setters; until they are called, error is 0 and value, timestamp
 * and unit are null.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * One value of an item, with its error code, time and unit.
 */
public class SynthesisObject {
    private int error;
    /**
     * Typed as Object, so callers must cast it to the type the item carries.
     */
    private Object value;
    private DateTime timestamp;
    private Unit unit;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        // For example, value 12.5 in KM with no timestamp gives {value=12.5, timestamp=null,
        // unit=KM, error=0}.
        return "{value=" + value + ", timestamp=" + timestamp + ", unit=" + unit + ", error=" + error + "}";
    }
}
