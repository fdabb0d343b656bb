package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.EcuCommandPrivate;

import io.reactivex.Single;

import java.util.List;

/**
 * ECU command sender interface (sends commands to backend).
 * Commands are cached locally while they are being sent.
 */
public interface EcuCommandSender {

        /**
         * Sends command request to backend.
         * @param commands ECU commands to send
         * @return Whether commands were sent
         */
        Single<Boolean> sendCommands(final List<EcuCommandPrivate> commands);

        /**
         * Clear commands from internal cache
         */
        void clearCache();
}
