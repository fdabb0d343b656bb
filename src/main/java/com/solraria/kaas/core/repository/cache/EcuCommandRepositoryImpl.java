package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.EcuCommandEntityDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wraps the ECU command DAO, converting lists to arrays; parcelling carries no data, so a restored
 * copy uses the shared database instance.
 */
@Singleton
public final class EcuCommandRepositoryImpl implements EcuCommandRepository {
    private final EcuCommandEntityDao dao;

    @Override
    public void insert(List<com.solraria.kaas.core.repository.entity.EcuCommandEntity> requestEntity) {
        // The array is sized to the list, so toArray fills it directly; an empty list passes an
        // empty array to the DAO.
        com.solraria.kaas.core.repository.entity.EcuCommandEntity[] dsrcDids = requestEntity.toArray
                (new com.solraria.kaas.core.repository.entity.EcuCommandEntity[requestEntity.size()]);

        dao.insert(dsrcDids);

    }

    @Override
    public Flowable<List<com.solraria.kaas.core.repository.entity.EcuCommandEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void deleteAll() {
        dao.deleteAll();
    }

    @Override
    public void delete(List<com.solraria.kaas.core.repository.entity.EcuCommandEntity> requestEntity) {
        // Same list-to-array conversion as insert; entries are matched by the DAO, not by list
        // position.
        com.solraria.kaas.core.repository.entity.EcuCommandEntity[] dsrcDids = requestEntity.toArray
                (new com.solraria.kaas.core.repository.entity.EcuCommandEntity[requestEntity.size()]);
        dao.delete(dsrcDids);
    }


    @Override
    public Flowable<List<com.solraria.kaas.core.repository.entity.EcuCommandEntity>> getByEncodedCommand(String encodedCommand) {
        return dao.getByEncodedCommand(encodedCommand);
    }

    @Inject
    public EcuCommandRepositoryImpl(RepositoryDatabase repositoryDatabase) {
        this.dao = repositoryDatabase.ecuCommandEntityDao();
    }

    /**
     * Used only when recreating from a Parcel; it reads the DAO from the global database instance
     * instead of the injected one.
     */
    protected EcuCommandRepositoryImpl(){
        dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuCommandEntityDao();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, because the only field is a DAO that is looked up again on restore.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<EcuCommandRepositoryImpl> CREATOR = new Creator<EcuCommandRepositoryImpl>() {
        @Override
        public EcuCommandRepositoryImpl createFromParcel(Parcel in) {
            // Ignores the Parcel contents and rebuilds from the global database instance.
            return new EcuCommandRepositoryImpl();
        }

        @Override
        public EcuCommandRepositoryImpl[] newArray(int size) {
            return new EcuCommandRepositoryImpl[size];
        }
    };
}
