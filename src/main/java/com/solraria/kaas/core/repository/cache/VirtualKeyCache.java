package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Cache of virtual keys; saves are upserts keyed by id and online flag.
 */
public interface VirtualKeyCache extends Parcelable {
    /**
     * Like save, each entity may have its slot id filled from the stored row when its own is
     * invalid.
     */
    void saveAll(List<VirtualKeyEntity> virtualKeys);

    Flowable<List<VirtualKeyEntity>> getAll();

    void deleteAll();

    void save(VirtualKeyEntity virtualKey);

    void delete(List<VirtualKeyEntity> virtualKeys);

    Single<List<VirtualKeyEntity>> getVirtualKeys(String id);

    /**
     * Emits an error instead of null when no virtual key matches.
     */
    Single<VirtualKeyEntity> getVirtualKey(String id, boolean clientDevicePublicKeyOnline);

    /**
     * Deletes one list and inserts the other in a single DAO call.
     */
    void replace(List<VirtualKeyEntity> virtualKeysToDelete, List<VirtualKeyEntity> virtualKeysToInsert);
}
