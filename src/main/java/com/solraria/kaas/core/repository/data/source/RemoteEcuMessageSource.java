package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;
import com.solraria.kaas.core.repository.net.RestApi;
import com.jakewharton.rx.ReplayingShare;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

/**
 * ECU message repository
 */
public final class RemoteEcuMessageSource implements EcuMessageSource {

        /**
         * REST API instance
         */
        private final RestApi restApi;
        /**
         * Cache instance
         */
        private final EcuMessageCache cache;

        /**
         * ECU message repository constructor
         * @param restApi REST API instance
         * @param cache Cache instance
         */
        public RemoteEcuMessageSource(final RestApi restApi, final EcuMessageCache cache) {
                // Both references are held as given. Every call below uses these same two
                // instances.
                this.restApi = restApi;
                this.cache = cache;
        }

        @Override
        public Flowable<List<SharedDeviceRecord>> getEcuMessages() {
                // Callers need a shared device id or a list of them; the unfiltered read is only
                // served by the local source.
                throw new UnsupportedOperationException("Operation is not available!!!");
        }

        /**
         * Fetches backend messages and the first cached snapshot together, merges them into the
         * cache, then streams the cache for this shared device.
         */
        @Override
        public Flowable<List<SharedDeviceRecord>> getEcuMessages(String sharedDeviceId) {
                // zip subscribes to both sources. If either fails, the zip fails and the merge,
                // with its cache writes, never runs.
                final Single<List<SharedDeviceRecord>> messages = restApi.getEcuMessages(sharedDeviceId);
                // firstOrError takes one snapshot so the zip can complete; an empty cache stream
                // fails the whole call.
                final Single<List<SharedDeviceRecord>> entities = cache.getBySharedDeviceId(sharedDeviceId).firstOrError();

                // The merged list is not emitted itself; subscribers see the cache stream, which
                // reflects the removals and saves done by the merge.
                return Single.zip(messages, entities, (remote, local) -> mergeEcuMessages(remote, local)).toFlowable().flatMap(
                        list -> {
                                // flatMap keeps the cache stream open after the single result, so
                                // this Flowable does not complete on its own. ReplayingShare
                                // shares that one subscription and replays the latest list to
                                // later subscribers of this same returned Flowable.
                                return fetchMessages(sharedDeviceId, list);
                        })
                        .compose(ReplayingShare.<List<SharedDeviceRecord>>instance());
        }

        /**
         * Reads the cached messages of the given shared device after the merge.
         * @param sharedDeviceId Shared device id
         * @param list Merged messages
         * @return Cached messages
         */
        private Publisher<List<SharedDeviceRecord>> fetchMessages(String sharedDeviceId, List<SharedDeviceRecord> list) {
                // Each call returns a fresh cache stream, which emits the current cached rows and
                // then their later changes.
                return cache.getBySharedDeviceId(sharedDeviceId);
        }

        /**
         * Emits once with the remote list as the backend returned it, not the filtered cache
         * content. A failure on either side skips the merge.
         */
        @Override
        public Single<List<SharedDeviceRecord>> getEcuMessages(List<String> sharedDeviceIds) {
                // The local side here is the cached messages of the given shared devices only, so
                // the merge leaves those of other shared devices in the cache.
                return Single.zip(restApi.getEcuMessages(sharedDeviceIds), new LocalEcuMessageSource(cache).getEcuMessages(sharedDeviceIds),
                        (remote, local) -> mergeEcuMessages(remote, local));
        }

        @Override
        public void clearEcuMessages() {
                // Clearing is only supported by the local source.
                throw new UnsupportedOperationException("Operation is not available!!!");
        }

        /**
         * Makes the cache match the backend: cached messages whose id is absent from the remote
         * list are removed, then the remote list is saved. Example: local ids 1,2,3 and remote ids
         * 2,4 remove 1 and 3 and save 2 and 4.
         */
        private List<SharedDeviceRecord> mergeEcuMessages(final List<SharedDeviceRecord> remoteBackend,
                final List<SharedDeviceRecord> local) {
                // Collects the cached messages whose id the backend no longer returns. These are
                // the only ones deleted.
                final List<SharedDeviceRecord> localDiff = new ArrayList<>();

                for (final SharedDeviceRecord localMessage : local) {
                        boolean contains = false;

                        // Quadratic in list sizes; ids are compared with ==, so this relies on
                        // getId returning a primitive.
                        for (final SharedDeviceRecord remoteMessage : remoteBackend) {
                                if (remoteMessage.getId() == localMessage.getId()) {
                                        contains = true;
                                        break;
                                }
                        }

                        if (!contains) {
                                localDiff.add(localMessage);
                        }
                }

                // Pass the local items missing from the backend response to the cache
                if (!localDiff.isEmpty()) {
                        // This cache write runs inside the zip function, on the thread that
                        // delivered the later of the two results.
                        cache.delete(localDiff);
                }

                // Store the latest command messages to local cache
                if (remoteBackend != null) {
                        // Messages already cached under the same id are passed again. The cache
                        // decides whether they replace or add to the stored rows.
                        cache.insert(remoteBackend);
                }

                // Returns the remote list unchanged, not the merged cache content.
                return remoteBackend;
        }

}
