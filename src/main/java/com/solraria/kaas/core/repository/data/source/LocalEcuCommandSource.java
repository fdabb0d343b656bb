package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Local ECU command source, only supports local values.
 * @see EcuCommandSource
 */
final class LocalEcuCommandSource implements EcuCommandSource {

        /**
         * ECU command cache
         */
        private final EcuMessageCache cache;

        /**
         * Local ECU command source, only supports local values.
         * @param cache ECU command cache
         */
        LocalEcuCommandSource(final EcuMessageCache cache) {
                this.cache = cache;
        }

        @Override
        public Flowable<List<SharedDeviceRecord>> getEcuCommands() {
                // Emits cache contents as they change, with no backend sync.
                return this.cache.getAll();
        }

        @Override
        public Flowable<List<SharedDeviceRecord>> getEcuCommands(String serialNumber) {
                return this.cache.getBySharedDeviceId(serialNumber);
        }

        @Override
        public Single<List<SharedDeviceRecord>> getEcuCommands(List<String> serialNumbers) {
                // One snapshot of the cached messages of the given serial numbers.
                return this.getEcuCommands().firstOrError()
                        .flattenAsObservable(messages -> messages)
                        .filter(message -> serialNumbers.contains(message.getSharedDeviceId()))
                        .toList();
        }

        @Override
        public void clearEcuCommands() {
                // Empties the whole message cache, not only one serial number.
                this.cache.deleteAll();
        }
}
