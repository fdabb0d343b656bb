/*
 * Holds odometer, battery voltage and GPS location, any of which may be null when not reported;
 * KaasHelpers fills the odometer in kilometres. Equality and hash cover all three fields and
 * handle nulls.
 */
package no.dalnorel.app.shortloop;

import java.util.Objects;

public final class VehicleData {
    private final Float odometer;
    private final Float batteryVoltage;
    private final GpsLocation gpsLocation;

    public VehicleData(Float odometer, Float batteryVoltage, GpsLocation gpsLocation) {
        this.odometer = odometer;
        this.batteryVoltage = batteryVoltage;
        this.gpsLocation = gpsLocation;
    }

    public Float getOdometer() {
        return odometer;
    }

    public Float getBatteryVoltage() {
        return batteryVoltage;
    }

    public GpsLocation getGpsLocation() {
        return gpsLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleData that = (VehicleData) o;

        // Float.equals compares bit patterns, so 0.0f and -0.0f are unequal here, while two NaN
        // values are equal.
        return Objects.equals(odometer, that.odometer) && Objects.equals(batteryVoltage, that.batteryVoltage) && Objects.equals(gpsLocation, that.gpsLocation);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for null, so a VehicleData with all fields null hashes to 0.
        int result = Objects.hashCode(odometer);
        result = 31 * result + Objects.hashCode(batteryVoltage);
        result = 31 * result + Objects.hashCode(gpsLocation);
        return result;
    }

    @Override
    public String toString() {
        return "VehicleData{" +
                "odometer=" + odometer +
                ", batteryVoltage=" + batteryVoltage +
                ", gpsLocation=" + gpsLocation +
                '}';
    }
}
