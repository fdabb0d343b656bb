package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Repository for ECU messages; saves are upserts keyed by encoded command and encoded message.
 */
public interface VirtualKeyCache extends Parcelable {
    void saveAll(List<VirtualKeyEntity> messages);

    Flowable<List<VirtualKeyEntity>> getAll();

    void deleteAll();

    void save(VirtualKeyEntity message);

    void delete(List<VirtualKeyEntity> message);

    Single<List<VirtualKeyEntity>> getMessagesByCommand(String encodedCommand);

    /**
     * Emits an error instead of null when no message matches.
     */
    Single<VirtualKeyEntity> getMessage(String encodedCommand, boolean exposeActivation);

    void replace(List<VirtualKeyEntity> messagesToDelete, List<VirtualKeyEntity> messagesToInsert);
}
