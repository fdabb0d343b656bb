/*
 * Declares the reactive contract for virtual keys: the list reads are Flowable streams that may
 * emit again, while refresh, lookup, batch update, create, update and revoke each give one Single
 * result. Extending Parcelable means every implementation must also be writable to an Android
 * Parcel.
 */
package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Virtual keys of the backend, kept in the local cache.
 */
public interface VirtualKeyRepository extends Parcelable {

    Flowable<List<VirtualKeyPrivate>> getVirtualKeys();

    Flowable<List<VirtualKeyPrivate>> getLocalVirtualKeys();

    Single<List<VirtualKeyPrivate>> refreshVirtualKeys();

    /**
     * This overload yields a list for the id, while the next one yields a single key and also
     * takes the online flag.
     */
    Single<List<VirtualKeyPrivate>> getVirtualKey(String virtualKeyId);

    Single<VirtualKeyPrivate> getVirtualKey(String virtualKeyId, boolean clientDevicePublicKeyOnline);

    void evictAll();

    Single<List<VirtualKeyPrivate>> updateVirtualKeys(List<VirtualKeyPrivate> virtualKeys);

    Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest request);

    Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest request);

    Single<VirtualKeyRevocationResult> revokeVirtualKey(RevokeVirtualKeyJsonRequest request);
}
