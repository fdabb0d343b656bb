/*
 * Holds certificate pins as a map from host pattern to a list of pin strings. The map is filled
 * through Builder and carried across Android parcels by serializing the whole map as one value.
 */
package com.solraria.kaas.core.repository;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class CertificatePinner implements Parcelable {
    private final HashMap<String, List<String>> pins;

    private CertificatePinner(HashMap<String, List<String>> pins) {
        this.pins = pins;
    }

    public HashMap<String, List<String>> getPins() {
        return pins;
    }

    public static final Creator<CertificatePinner> CREATOR = new Creator<CertificatePinner>() {
        public CertificatePinner createFromParcel(Parcel source) {
            return new CertificatePinner(source);
        }

        public CertificatePinner[] newArray(int size) {
            return new CertificatePinner[size];
        }
    };

    @SuppressWarnings("unchecked")
    protected CertificatePinner(Parcel in) {
        // Reads back the single Serializable that writeToParcel writes, so the two methods must
        // stay in step.
        pins = (HashMap<String, List<String>>) in.readSerializable();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(pins);
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private final HashMap<String, List<String>> pins = new HashMap<>();

        /**
         * Creates the list on the first value for a pattern and skips any value already present.
         * Calling add(p, x) twice therefore leaves a single x under p.
         */
        public Builder add(String pattern, String value) {
            List<String> pinList;
            if (pins.containsKey(pattern)) {
                pinList = pins.get(pattern);
            } else {
                pinList = new ArrayList<>();
            }
            if (!pinList.contains(value)) {
                pinList.add(value);
            }
            // Needed for a new pattern, whose fresh list is not yet stored in the map.
            pins.put(pattern, pinList);

            return this;
        }

        public CertificatePinner build() {
            return new CertificatePinner(pins);
        }
    }
}
