/*
 * Serves ECU message records from a Room-backed DAO. List inputs are copied into arrays for the
 * DAO's varargs insert and delete, and reads pass the DAO's Flowables through unchanged. Dagger
 * builds it from the injected database. The Parcel path builds it from RepositoryDatabaseInstance,
 * so a restored copy reads whichever database that holder returns.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wraps the ECU message DAO, converting lists to arrays; parcelling carries no data, so a restored
 * copy uses the shared database instance.
 */
@Singleton
public final class EcuMessageCacheImpl implements EcuMessageCache {
    /**
     * Set once by either constructor; every method delegates to it.
     */
    private final EcuMessageDao dao;

    @Override
    public void insert(List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord> ecuMessages) {
        // The array is sized exactly to the list, so toArray fills it in place. An empty list
        // gives an empty array.
        dao.insert(ecuMessages.toArray
                (new com.solraria.kaas.core.repository.entity.SharedDeviceRecord[ecuMessages.size()]));

    }

    @Override
    public Flowable<List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord>> getAll() {
        return dao.getAll();
    }

    @Override
    public void deleteAll() {
        dao.deleteAll();
    }

    @Override
    public void delete(List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord> ecuMessages) {
        dao.delete(ecuMessages.toArray
                (new com.solraria.kaas.core.repository.entity.SharedDeviceRecord[ecuMessages.size()]));
    }


    @Override
    public Flowable<List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord>> getBySharedDeviceId(String sharedDeviceId) {
        return dao.getBySharedDeviceId(sharedDeviceId);
    }

    @Inject
    public EcuMessageCacheImpl(RepositoryDatabase repositoryDatabase) {
        // The DAO is taken from the database once here, not on each call.
        this.dao = repositoryDatabase.ecuMessageDao();
    }

    protected EcuMessageCacheImpl(){
        // CREATOR uses this constructor. It relies on RepositoryDatabaseInstance already holding a
        // database when the parcel is read.
        dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuMessageDao();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<EcuMessageCacheImpl> CREATOR = new Creator<EcuMessageCacheImpl>() {
        @Override
        public EcuMessageCacheImpl createFromParcel(Parcel in) {
            // Each unparcel builds a fresh object around the shared database's DAO.
            return new EcuMessageCacheImpl();
        }

        @Override
        public EcuMessageCacheImpl[] newArray(int size) {
            return new EcuMessageCacheImpl[size];
        }
    };
}
