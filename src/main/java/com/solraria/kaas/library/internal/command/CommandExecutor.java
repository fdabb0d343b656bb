package com.solraria.kaas.library.internal.command;

import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;

/**
 * Implementations send a command body and report only whether it was delivered, not the device's
 * reply.
 */
public interface CommandExecutor {

    /**
     * Executes a command to a specific device, returning a result when data is transferred successfully to the device.
     * This method does not return data sent by the device as a response.
     *
     * @param command The body of the command that will be sent
     * @return The result of sending the data
     */
    Single<CommandResult> execute(int timeoutSeconds, byte[] command);

}
