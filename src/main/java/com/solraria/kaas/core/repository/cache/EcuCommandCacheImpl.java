/*
 * Exposes shared device commands stored in the repository database through its ECU command DAO.
 * Only getAll is deferred and reactive; the other operations hit the DAO at once on the caller's
 * thread. The Parcelable side carries no data. Unparceling builds a new instance bound to the
 * process-wide database instance, so the DAO is always recovered rather than transferred.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.SharedDeviceCommand;

import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class EcuCommandCacheImpl implements EcuCommandCache {
    private final EcuCommandDao dao;

    @Override
    public Single<List<SharedDeviceCommand>> getAll() {
        // Single.fromCallable runs the query on each subscription, on whatever scheduler
        // subscribes, not when getAll is called.
        return Single.fromCallable(dao::getAll);
    }

    @Override
    public void deleteAll() {
        dao.deleteAll();
    }

    @Override
    public void insert(SharedDeviceCommand... commands) {
        dao.insert(commands);
    }

    @Override
    public void delete(SharedDeviceCommand... commands) {
        dao.delete(commands);
    }

    @Inject
    public EcuCommandCacheImpl(RepositoryDatabase db) {
        this.dao = db.ecuCommandDao();
    }

    /**
     * CREATOR calls this because the parcel holds nothing, so the DAO has to come from the shared
     * database instance.
     */
    protected EcuCommandCacheImpl() {
        dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuCommandDao();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<EcuCommandCacheImpl> CREATOR = new Creator<EcuCommandCacheImpl>() {
        @Override
        public EcuCommandCacheImpl createFromParcel(Parcel in) {
            return new EcuCommandCacheImpl();
        }

        @Override
        public EcuCommandCacheImpl[] newArray(int size) {
            return new EcuCommandCacheImpl[size];
        }
    };
}
