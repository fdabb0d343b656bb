/*
 * Enumerates the Bluetooth and location conditions that can block readiness, plus READY.
 */
package no.dalnorel.app;

enum AvailabilityState {
    BLUETOOTH_NOT_AVAILABLE,
    LOCATION_PERMISSION_NOT_GRANTED,
    BLUETOOTH_NOT_ENABLED,
    LOCATION_SERVICES_NOT_ENABLED,
    READY
}
