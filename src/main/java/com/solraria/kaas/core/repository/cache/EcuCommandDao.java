package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuCommandRecord;

import io.reactivex.Single;

import java.util.List;

/**
 * Parcelable access to ECU command records; inserts and deletes take varargs.
 */
public interface EcuCommandDao extends Parcelable {
    Single<List<EcuCommandRecord>> getAll();

    void deleteAll();

    void insert(EcuCommandRecord... ecuMessage);

    void delete(EcuCommandRecord... messages);

}
