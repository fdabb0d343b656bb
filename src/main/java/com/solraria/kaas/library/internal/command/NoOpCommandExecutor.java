/*
 * Reports every command as SUCCESSFUL at once, sending nothing and ignoring both the timeout and
 * the bytes.
 */
package com.solraria.kaas.library.internal.command;

import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;

public final class NoOpCommandExecutor implements CommandExecutor {

    @Override
    public Single<CommandResult> execute(int timeoutSeconds, byte[] command) {
        return Single.just(CommandResult.SUCCESSFUL);
    }

}
