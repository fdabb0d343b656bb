package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.EcuCommandRecordDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuCommandRecord;

import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Adapts the record DAO; reads are deferred into a Single while writes run immediately on the
 * calling thread.
 */
@Singleton
public final class EcuCommandDaoImpl implements EcuCommandDao {
    private final EcuCommandRecordDao dao;

    @Override
    public Single<List<EcuCommandRecord>> getAll() {
        // The DAO query runs on subscription, so the caller chooses the thread via subscribeOn.
        return Single.fromCallable(dao::getAll);
    }

    @Override
    public void deleteAll() {
        dao.deleteAll();
    }

    @Override
    public void insert(EcuCommandRecord... ecuMessage) {
        dao.insert(ecuMessage);
    }

    @Override
    public void delete(EcuCommandRecord... messages) {
        dao.delete(messages);
    }

    @Inject
    public EcuCommandDaoImpl(RepositoryDatabase db) {
        this.dao = db.ecuCommandRecordDao();
    }

    /**
     * Used only by CREATOR; takes the DAO from the global database instance.
     */
    protected EcuCommandDaoImpl() {
        dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuCommandRecordDao();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing to write; restored copies fetch the DAO again.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<EcuCommandDaoImpl> CREATOR = new Creator<EcuCommandDaoImpl>() {
        @Override
        public EcuCommandDaoImpl createFromParcel(Parcel in) {
            return new EcuCommandDaoImpl();
        }

        @Override
        public EcuCommandDaoImpl[] newArray(int size) {
            return new EcuCommandDaoImpl[size];
        }
    };
}
