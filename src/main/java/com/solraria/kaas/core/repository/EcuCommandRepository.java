/*
 * Parcelable repository that sends a batch of ECU commands, emitting one Boolean, and can evict
 * everything it holds.
 */
package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.EcuCommandPrivate;

import io.reactivex.Single;

import java.util.List;

public interface EcuCommandRepository extends Parcelable {
    Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommands);

    void evictAll();
}
