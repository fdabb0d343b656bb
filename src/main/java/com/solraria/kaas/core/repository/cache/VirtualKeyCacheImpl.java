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
 * Virtual key cache whose saves merge with existing rows instead of blindly replacing them.
 */
@Singleton
public final class VirtualKeyCacheImpl implements VirtualKeyCache {
    private final VirtualKeyDao dao;

    @Override
    public void saveAll(List<VirtualKeyEntity> virtualKeys) {
        // Copied into an array first; an empty list saves nothing.
        VirtualKeyEntity[] virtualKeyArray = virtualKeys.toArray
                (new VirtualKeyEntity[virtualKeys.size()]);

        // Each key is upserted separately, so a failure partway leaves earlier keys saved.
        for (VirtualKeyEntity virtualKey : virtualKeyArray) {
            upsert(virtualKey);
        }
    }

    @Override
    public Flowable<List<VirtualKeyEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void deleteAll() {
        // Removes every key, whatever its online flag.
        dao.deleteAll();
    }

    @Override
    public void save(VirtualKeyEntity virtualKey) {
        upsert(virtualKey);
    }

    @Override
    public void delete(List<VirtualKeyEntity> virtualKeys) {
        dao.delete(virtualKeys.toArray(new VirtualKeyEntity[virtualKeys.size()]));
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
    private void upsert(VirtualKeyEntity virtualKey) {
        // Id and online flag together identify a row, so the same id with the other flag is a
        // separate key.
        VirtualKeyEntity storedKey = dao.getByIdAndKeyActivationState(virtualKey.getId(), virtualKey.isClientDevicePublicKeyOnline());
        // For example, an incoming slot of null or -1 with a stored slot of 3 is saved as 3; an
        // incoming 5 replaces a stored 3.
        if (storedKey != null) {
            // only override slot if valid AND required
            if (!isSlotIdValid(virtualKey.getSlotId()) && isSlotIdValid(storedKey.getSlotId())) {
                // Mutates the caller's entity, so the caller sees the kept slot after saving.
                virtualKey.setSlotId(storedKey.getSlotId());
            }
            // The incoming entity is what gets written, so its other fields overwrite the stored
            // row.
            dao.update(virtualKey);
        } else {
            dao.insert(virtualKey);
        }
    }

    /**
     * A slot id is valid only when present and non-negative; for example 0 is valid, -1 and null
     * are not.
     */
    private static boolean isSlotIdValid(Integer slotId) {
        // Unboxing is reached only after the null check, so a null slot cannot throw here.
        return slotId != null && slotId >= 0;
    }

    /*
     * Queries virtual keys from the database given an id.
     * @param id
     * @return a list of virtual keys matching the given id
     */
    private List queryVirtualKeys(String id) throws Exception {
        return dao.getById(id);
    }

    @Override
    public Single<List<VirtualKeyEntity>> getVirtualKeys(String id) {
        // The query runs when the Single is subscribed, not when this method is called.
        return Single.fromCallable(() -> queryVirtualKeys(id));
    }

    @Override
    public Single<VirtualKeyEntity> getVirtualKey(String id, boolean clientDevicePublicKeyOnline) {
        // Like getVirtualKeys, the lookup waits for subscription, and a missing key arrives as an
        // error.
        return Single.fromCallable(() -> findVirtualKey(id, clientDevicePublicKeyOnline));
    }

    /**
     * Turns a missing row into VirtualKeyNotFoundException, which the Single emits as an error.
     */
    private VirtualKeyEntity findVirtualKey(String id, boolean clientDevicePublicKeyOnline) throws Exception {
        VirtualKeyEntity virtualKey = dao.getByIdAndKeyActivationState(id, clientDevicePublicKeyOnline);
        if (virtualKey == null) {
            throw new VirtualKeyNotFoundException("No virtual key found");
        }

        return virtualKey;
    }

    @Override
    public void replace(List<VirtualKeyEntity> virtualKeysToDelete, List<VirtualKeyEntity> virtualKeysToInsert) {
        // Deletion and insertion are both handed to one DAO call rather than issued as two
        // repository calls.
        dao.deleteAndInsert(virtualKeysToDelete, virtualKeysToInsert);
    }

    /**
     * Parcel-restore path; uses the global database instance rather than injection.
     */
    protected VirtualKeyCacheImpl() {
        // Throws IllegalStateException if the global database was never initialised.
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
            // Ignores the Parcel and reads the global database, like the other caches.
            return new VirtualKeyCacheImpl();
        }

        @Override
        public VirtualKeyCacheImpl[] newArray(int size) {
            return new VirtualKeyCacheImpl[size];
        }
    };
}
