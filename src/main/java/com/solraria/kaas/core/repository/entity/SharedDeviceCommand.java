/*
 * Plain mutable holder pairing a shared device id with an encoded command string; NetCommandMapper
 * copies both fields into one network command body for each non-null entry in its input.
 */
package com.solraria.kaas.core.repository.entity;

/**
 * A command to be sent to a shared device.
 */
public class SharedDeviceCommand {
    private String sharedDeviceId;
    private String encodedCommand;

    public final String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public final void setSharedDeviceId(final String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public final String getEncodedCommand() {
        return encodedCommand;
    }

    public final void setEncodedCommand(final String encodedCommand) {
        this.encodedCommand = encodedCommand;
    }
}
