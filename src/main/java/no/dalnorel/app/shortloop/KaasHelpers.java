/*
 * Converts the library's vehicle data response into VehicleData one reading at a time, turning
 * anything absent or unusable into null. That covers a missing or zero-zero GPS fix, a missing
 * voltage, and an odometer with no value or an unknown unit. Odometer readings are normalised to
 * kilometres.
 */
package no.dalnorel.app.shortloop;

import com.solraria.kaas.library.external.Unit;
import com.solraria.kaas.library.external.VehicleDataResponse;

public class KaasHelpers {
    private KaasHelpers() {
    }

    public static VehicleData toVehicleData(VehicleDataResponse response) {
        Float batteryVoltage = extractBatteryVoltage(response);
        Float odometer = extractOdometer(response);
        GpsLocation gpsLocation = extractGpsLocation(response);
        return new VehicleData(odometer, batteryVoltage, gpsLocation);
    }

    private static GpsLocation extractGpsLocation(VehicleDataResponse response) {
        if (response.gpsLocation == null) {
            return null;
        } else {
            Float latitude = response.gpsLocation.getLatitude();
            Float longitude = response.gpsLocation.getLongitude();
            // A fix of exactly 0,0 is treated as no fix, and so is a missing coordinate.
            if (latitude != null && longitude != null && !(latitude == 0.0f && longitude == 0.0f)) {
                return new GpsLocation(latitude, longitude);
            } else {
                return null;
            }
        }
    }

    private static Float extractBatteryVoltage(VehicleDataResponse response) {
        if (response.batteryVoltage == null) {
            return null;
        } else {
            return response.batteryVoltage.getValue();
        }
    }

    private static Float extractOdometer(VehicleDataResponse response) {
        if (response.odometer == null) {
            return null;
        } else {
            Float value = response.odometer.getValue();
            if (value == null) {
                return null;
            }
            Unit unit = response.odometer.getUnit();
            if (unit == Unit.M) {
                // Metres to kilometres, e.g. 12500 m gives 12.5.
                return value / 1000;
            } else if (unit == Unit.MILES) {
                // Miles to kilometres, e.g. 100 miles gives 160.9344.
                return value * 1.609344f;
            } else if (unit == Unit.KM) {
                return value;
            } else {
                return null; // Not a known unit
            }
        }
    }
}
