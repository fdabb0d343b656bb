/*
 * Declares a single operation that fetches RTC sync data for a JSON request as a one-shot Single.
 * RtcSyncRemoteSource answers it by calling the REST API.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

public interface RtcSyncSource {
        /**
         * Fetch remote RTCSyncPrivate.
         * @return RTC sync response
         */
        Single<RtcSyncPrivate> fetchRtcSync(RtcSyncJsonRequest syncJsonRequest);
}
