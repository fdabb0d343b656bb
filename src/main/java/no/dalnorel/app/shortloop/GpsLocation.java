/*
 * A value type for a coordinate pair. equals and hashCode compare both floats, so equal instances
 * behave consistently as map keys or in sets.
 */
package no.dalnorel.app.shortloop;

import java.util.Objects;

/**
 * Immutable latitude and longitude in degrees.
 */
public final class GpsLocation {
    private final float latitude;
    private final float longitude;

    public GpsLocation(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GpsLocation that = (GpsLocation) o;

        // Float.compare, unlike ==, treats NaN as equal to itself and tells 0.0f apart from -0.0f,
        // which keeps equals consistent with hashCode.
        return Float.compare(latitude, that.latitude) == 0 && Float.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Boxes both floats, and Float.hashCode agrees with Float.compare, so equal objects always
        // produce equal hashes.
        return Objects.hash(latitude, longitude);
    }

    @Override
    public String toString() {
        return "GpsLocation{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
