package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

/**
 * RTC synchronization remote source
 * @see RtcSyncSource
 */
public final class RtcSyncRemoteSource implements RtcSyncSource {

        /**
         * REST API instance
         */
        private final RestApi restApi;

        /**
         * RTC synchronization remote source constructor
         * @param restApi REST API instance
         */
        public RtcSyncRemoteSource(final RestApi restApi) {
                this.restApi = restApi;
        }

        @Override
        public Single<RtcSyncPrivate> fetchRtcSync(RtcSyncJsonRequest syncJsonRequest) {
                // Passes straight through to the REST API with no caching or retry.
                return restApi.getRtcSync(syncJsonRequest);
        }

}
