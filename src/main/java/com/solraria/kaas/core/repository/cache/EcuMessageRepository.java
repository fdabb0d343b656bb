package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Repository for ECU messages; saves are upserts keyed by encoded command and encoded message.
 */
public interface EcuMessageRepository extends Parcelable {
    void saveAll(List<EcuMessageEntity> messages);

    Flowable<List<EcuMessageEntity>> getAll();

    void deleteAll();

    void save(EcuMessageEntity message);

    void delete(List<EcuMessageEntity> message);

    Single<List<EcuMessageEntity>> getMessagesByCommand(String encodedCommand);

    /**
     * Emits an error instead of null when no message matches.
     */
    Single<EcuMessageEntity> getMessage(String encodedCommand, boolean exposeActivation);

    void replace(List<EcuMessageEntity> messagesToDelete, List<EcuMessageEntity> messagesToInsert);
}
