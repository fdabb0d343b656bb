package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.exception.VirtualKeyNotFoundException;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Message repository whose saves merge with existing rows instead of blindly replacing them.
 */
@Singleton
public final class VirtualKeyCacheImpl implements VirtualKeyCache {
    private final VirtualKeyDao dao;

    @Override
    public void saveAll(List<VirtualKeyEntity> ecuMessage) {
        com.solraria.kaas.core.repository.entity.VirtualKeyEntity[] dsrcDids = ecuMessage.toArray
                (new com.solraria.kaas.core.repository.entity.VirtualKeyEntity[ecuMessage.size()]);

        // Each message is upserted separately, so a failure partway leaves earlier messages saved.
        for (VirtualKeyEntity dsrcDid : dsrcDids) {
            upsert(dsrcDid);
        }
    }

    @Override
    public Flowable<List<VirtualKeyEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void deleteAll() {
        dao.deleteAll();
    }

    @Override
    public void save(VirtualKeyEntity message) {
        upsert(message);
    }

    @Override
    public void delete(List<VirtualKeyEntity> messages) {
        com.solraria.kaas.core.repository.entity.VirtualKeyEntity[] dsrcDids = messages.toArray
                (new com.solraria.kaas.core.repository.entity.VirtualKeyEntity[messages.size()]);
        dao.delete(dsrcDids);
    }

    @Inject
    public VirtualKeyCacheImpl(RepositoryDatabase db) {
        this.dao = db.virtualKeyDao();
    }

    /**
     * Looks up an existing row by id and online flag; updates it if found, otherwise inserts. An
     * incoming invalid slot is replaced by a stored valid one so an update never discards a known
     * slot.
     */
    private void upsert(VirtualKeyEntity message) {
        VirtualKeyEntity tmpMessage = dao.getByIdAndKeyActivationState(message.getId(), message.isClientDevicePublicKeyOnline());
        if (tmpMessage != null) {
            // only override version if valid AND required
            if (!isVersionValid(message.getSlotId()) && isVersionValid(tmpMessage.getSlotId())) {
                // Mutates the caller's entity, so the caller sees the kept version after saving.
                message.setSlotId(tmpMessage.getSlotId());
            }
            dao.update(message);
        } else {
            dao.insert(message);
        }
    }

    /**
     * A version is valid only when present and non-negative; for example 0 is valid, -1 and null
     * are not.
     */
    private static boolean isVersionValid(Integer version) {
        return version != null && version >= 0;
    }

    /*
     * Queries messages from the database given an encodedCommand.
     * @param encodedCommand
     * @return a list of messages matching the given encodedCommand
     */
    private List queryMessages(String encodedCommand) throws Exception {
        return dao.getById(encodedCommand);
    }

    @Override
    public Single<List<VirtualKeyEntity>> getMessagesByCommand(String commandId) {
        // The query runs when the Single is subscribed, not when this method is called.
        return Single.fromCallable(() -> queryMessages(commandId));
    }

    @Override
    public Single<VirtualKeyEntity> getMessage(String commandId, boolean exposeActivation) {
        return Single.fromCallable(() -> findMessage(commandId, exposeActivation));
    }

    /**
     * Turns a missing row into VirtualKeyNotFoundException, which the Single emits as an error.
     */
    private VirtualKeyEntity findMessage(String commandId, boolean exposeActivation) throws Exception {
        VirtualKeyEntity ecuMessage = dao.getByIdAndKeyActivationState(commandId, exposeActivation);
        if (ecuMessage == null) {
            throw new VirtualKeyNotFoundException("No virtual key found");
        }

        return ecuMessage;
    }

    @Override
    public void replace(List<VirtualKeyEntity> messagesToDelete, List<VirtualKeyEntity> messagesToInsert) {
        // Deletion and insertion are both handed to one DAO call rather than issued as two
        // repository calls.
        dao.deleteAndInsert(messagesToDelete, messagesToInsert);
    }

    /**
     * Parcel-restore path; uses the global database instance rather than injection.
     */
    protected VirtualKeyCacheImpl() {
        dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().virtualKeyDao();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written; the DAO is reacquired when the object is recreated.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<VirtualKeyCacheImpl> CREATOR = new Creator<VirtualKeyCacheImpl>() {
        @Override
        public VirtualKeyCacheImpl createFromParcel(Parcel in) {
            return new VirtualKeyCacheImpl();
        }

        @Override
        public VirtualKeyCacheImpl[] newArray(int size) {
            return new VirtualKeyCacheImpl[size];
        }
    };
}
