package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

/**
 * RTC sync of a vehicle through the backend.
 */
public interface RtcSyncRepository extends Parcelable {

    Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request);
}
