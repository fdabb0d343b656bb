/*
 * Declares the cache of shared device commands. Reads return a Single list, and inserts and
 * deletes take any number of commands and return nothing.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.SharedDeviceCommand;

import io.reactivex.Single;

import java.util.List;

public interface EcuCommandCache extends Parcelable {
    Single<List<SharedDeviceCommand>> getAll();

    void deleteAll();

    void insert(SharedDeviceCommand... commands);

    void delete(SharedDeviceCommand... commands);

}
