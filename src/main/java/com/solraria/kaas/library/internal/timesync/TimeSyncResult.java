/*
 * Outcomes a time synchronisation reports to callers of TimeSync.
 */
package com.solraria.kaas.library.internal.timesync;

public enum TimeSyncResult {
    DONE,
    NOT_NEEDED,
    NEEDED_BUT_NO_INTERNET_CONNECTION,
    NEEDED_BUT_BAD_INTERNET_CONNECTION,
    SKIPPED,
    UNKNOWN_ERROR
}
