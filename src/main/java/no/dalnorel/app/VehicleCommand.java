/*
 * Lists vehicle commands and maps each to the name JavaScript uses for it: the constant's own name
 * by default, or an explicit one such as LOCK for LOCK_AND_ENABLE_MOBILIZER. fromJsName resolves
 * names through a map built once at class load.
 */
package no.dalnorel.app;

import android.util.ArrayMap;

import java.util.Map;
import java.util.Objects;

enum VehicleCommand {
    UNLOCK,
    DISABLE_IMMOBILIZER,
    ENABLE_IMMOBILIZER,
    UNLOCK_AND_DISABLE_IMMOBILIZER,
    LOCK_AND_ENABLE_MOBILIZER("LOCK");

    private static final Map<String, VehicleCommand> BY_JSNAME;

    static {
        // Precompute map from JS names to commands, validate uniqueness
        VehicleCommand[] values = VehicleCommand.values();
        BY_JSNAME = new ArrayMap<>(values.length);
        for (VehicleCommand command : values) {
            // put returns the previous value, so a non-null result means two constants share a
            // name and class initialisation fails.
            if (BY_JSNAME.put(command.jsName, command) != null) {
                throw new AssertionError("Duplicate jsName: " + command.jsName);
            }
        }
    }

    private final String jsName;

    VehicleCommand() {
        this.jsName = name();
    }

    VehicleCommand(String jsName) {
        this.jsName = jsName;
    }

    public String getJsName() {
        return jsName;
    }

    public static VehicleCommand fromJsName(String jsName) {
        // Lookup is exact and case-sensitive; null throws NullPointerException and an unknown name
        // throws IllegalArgumentException.
        VehicleCommand command = BY_JSNAME.get(Objects.requireNonNull(jsName));
        if (command == null) {
            throw new IllegalArgumentException("Unknown VehicleCommand: " + jsName);
        }
        return command;
    }
}
