package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageEntityDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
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
public final class EcuMessageRepositoryImpl implements EcuMessageRepository {
    private final EcuMessageEntityDao dao;

    @Override
    public void saveAll(List<EcuMessageEntity> ecuMessage) {
        com.solraria.kaas.core.repository.entity.EcuMessageEntity[] dsrcDids = ecuMessage.toArray
                (new com.solraria.kaas.core.repository.entity.EcuMessageEntity[ecuMessage.size()]);

        // Each message is upserted separately, so a failure partway leaves earlier messages saved.
        for (EcuMessageEntity dsrcDid : dsrcDids) {
            upsert(dsrcDid);
        }
    }

    @Override
    public Flowable<List<EcuMessageEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void deleteAll() {
        dao.deleteAll();
    }

    @Override
    public void save(EcuMessageEntity message) {
        upsert(message);
    }

    @Override
    public void delete(List<EcuMessageEntity> messages) {
        com.solraria.kaas.core.repository.entity.EcuMessageEntity[] dsrcDids = messages.toArray
                (new com.solraria.kaas.core.repository.entity.EcuMessageEntity[messages.size()]);
        dao.delete(dsrcDids);
    }

    @Inject
    public EcuMessageRepositoryImpl(RepositoryDatabase db) {
        this.dao = db.ecuMessageEntityDao();
    }

    /**
     * Looks up an existing row by command and message pair; updates it if found, otherwise
     * inserts. An incoming invalid version is replaced by a stored valid one so an update never
     * discards a known version.
     */
    private void upsert(EcuMessageEntity message) {
        EcuMessageEntity tmpMessage = dao.findByCommandAndMessage(message.getEncodedCommand(), message.getEncodedMessage());
        if (tmpMessage != null) {
            // only override version if valid AND required
            if (!isVersionValid(message.getVirtualKeyVersion()) && isVersionValid(tmpMessage.getVirtualKeyVersion())) {
                // Mutates the caller's entity, so the caller sees the kept version after saving.
                message.setVirtualKeyVersion(tmpMessage.getVirtualKeyVersion());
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
        return dao.findByEncodedCommand(encodedCommand);
    }

    @Override
    public Single<List<EcuMessageEntity>> getMessagesByCommand(String commandId) {
        // The query runs when the Single is subscribed, not when this method is called.
        return Single.fromCallable(() -> queryMessages(commandId));
    }

    @Override
    public Single<EcuMessageEntity> getMessage(String commandId, boolean exposeActivation) {
        return Single.fromCallable(() -> findMessage(commandId, exposeActivation));
    }

    /**
     * Turns a missing row into VirtualKeyNotFoundException, which the Single emits as an error.
     */
    private EcuMessageEntity findMessage(String commandId, boolean exposeActivation) throws Exception {
        EcuMessageEntity ecuMessage = dao.findMessage(commandId, exposeActivation);
        if (ecuMessage == null) {
            throw new VirtualKeyNotFoundException("No virtual key found");
        }

        return ecuMessage;
    }

    @Override
    public void replace(List<EcuMessageEntity> messagesToDelete, List<EcuMessageEntity> messagesToInsert) {
        // Deletion and insertion are both handed to one DAO call rather than issued as two
        // repository calls.
        dao.replace(messagesToDelete, messagesToInsert);
    }

    /**
     * Parcel-restore path; uses the global database instance rather than injection.
     */
    protected EcuMessageRepositoryImpl() {
        dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuMessageEntityDao();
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

    public static final Creator<EcuMessageRepositoryImpl> CREATOR = new Creator<EcuMessageRepositoryImpl>() {
        @Override
        public EcuMessageRepositoryImpl createFromParcel(Parcel in) {
            return new EcuMessageRepositoryImpl();
        }

        @Override
        public EcuMessageRepositoryImpl[] newArray(int size) {
            return new EcuMessageRepositoryImpl[size];
        }
    };
}
