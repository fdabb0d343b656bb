package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * ECU messages of the backend for the shared devices, kept in the local cache.
 */
public interface EcuMessageRepository extends Parcelable {

    Flowable<List<EcuMessagePrivate>> getEcuMessages();

    Single<List<EcuMessagePrivate>> getEcuMessages(List<String> sharedDeviceIds);

    Flowable<List<EcuMessagePrivate>> getEcuMessages(String sharedDeviceId);

    void evictAll();
}
