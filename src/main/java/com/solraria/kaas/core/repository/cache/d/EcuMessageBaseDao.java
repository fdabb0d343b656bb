package com.solraria.kaas.core.repository.cache.d;

import com.solraria.kaas.core.repository.entity.CacheRecord;

import io.reactivex.Flowable;

import java.util.List;

public abstract class EcuMessageBaseDao {

    /**
     * Abstract operations on CacheRecord rows; the two-step replace below is built on top of them.
     */
    public abstract void insert(CacheRecord... cacheRecords);

    public abstract void update(CacheRecord... cacheRecords);

    public abstract void delete(CacheRecord... cacheRecords);

    public abstract void deleteAll();

    public abstract Flowable<List<CacheRecord>> getAll();

    public abstract List<CacheRecord> getBySharedDeviceId(String sharedDeviceId);

    public abstract CacheRecord findFirst(String sharedDeviceId, boolean ecuId);

    /**
     * Deletes the old records before inserting the new ones, so a record present in both lists
     * ends up stored. A null list is skipped, so passing null for either side performs only the
     * other step.
     */
    public void replace(List<CacheRecord> oldList, List<CacheRecord> newList) {
        if (oldList != null) {
            delete(oldList.toArray(new CacheRecord[oldList.size()]));
        }
        if (newList != null) {
            insert(newList.toArray(new CacheRecord[newList.size()]));
        }
    }
}
