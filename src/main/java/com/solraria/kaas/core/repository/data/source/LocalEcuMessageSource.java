package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Local ECU message source, only supports local values.
 * @see EcuMessageSource
 */
final class LocalEcuMessageSource implements EcuMessageSource {

        /**
         * ECU message cache
         */
        private final EcuMessageCache cache;

        /**
         * Local ECU message source, only supports local values.
         * @param cache ECU message cache
         */
        LocalEcuMessageSource(final EcuMessageCache cache) {
                // The cache is the only dependency, so no call here reaches the backend.
                this.cache = cache;
        }

        @Override
        public Flowable<List<SharedDeviceRecord>> getEcuMessages() {
                // Emits cache contents as they change, with no backend sync.
                return this.cache.getAll();
        }

        @Override
        public Flowable<List<SharedDeviceRecord>> getEcuMessages(String sharedDeviceId) {
                // Passes the id to the cache unchanged. The stream follows cache updates for that
                // shared device.
                return this.cache.getBySharedDeviceId(sharedDeviceId);
        }

        /**
         * An empty cache snapshot or an empty id list gives an empty list. If getAll completes
         * without emitting, firstOrError fails with NoSuchElementException.
         */
        @Override
        public Single<List<SharedDeviceRecord>> getEcuMessages(List<String> sharedDeviceIds) {
                // One snapshot of the cached messages of the given shared devices.
                return this.getEcuMessages().firstOrError()
                        .flattenAsObservable(messages -> messages)
                        .filter(message -> sharedDeviceIds.contains(message.getSharedDeviceId()))
                        .toList();
        }

        @Override
        public void clearEcuMessages() {
                // Empties the whole message cache, not only one shared device.
                this.cache.deleteAll();
        }
}
