/*
 * Data access for virtual_key rows: inserts, updates, deletes, lookups by id or by id and
 * activation state, and a Flowable of all rows. deleteAndInsert chains delete then insert to swap
 * one set of rows for another.
 */
package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;

import java.util.List;

public abstract class VirtualKeyDao {

    /**
     * Abstract operations on virtual_key rows; the two-step replace below is built on top of them.
     */
    public abstract void insert(VirtualKeyEntity... virtualKeys);

    public abstract void update(VirtualKeyEntity... virtualKeys);

    public abstract void delete(VirtualKeyEntity... virtualKeys);

    public abstract void deleteAll();

    public abstract Flowable<List<VirtualKeyEntity>> getAll();

    public abstract List<VirtualKeyEntity> getById(String id);

    public abstract VirtualKeyEntity getByIdAndKeyActivationState(String id, boolean keyActivationState);

    /**
     * Delete runs first, so an entity in both lists ends up inserted. A null list skips its step.
     */
    public void deleteAndInsert(List<VirtualKeyEntity> oldList, List<VirtualKeyEntity> newList) {
        if (oldList != null) {
            // The list becomes the array the varargs delete takes.
            delete(oldList.toArray(new VirtualKeyEntity[oldList.size()]));
        }
        if (newList != null) {
            insert(newList.toArray(new VirtualKeyEntity[newList.size()]));
        }
    }
}
