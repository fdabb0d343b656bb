/*
 * Interface for observing, clearing and deleting VirtualKeyEntity lists. observeEntries comes in
 * an id-filtered and an unfiltered form, and deleteEntries takes a list of strings and returns a
 * Single list.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface VirtualKeyEntityRepository {

    Flowable<List<VirtualKeyEntity>> observeEntries(String id);

    void clearEntries();

    Flowable<List<VirtualKeyEntity>> observeEntries();

    Single<List<VirtualKeyEntity>> deleteEntries(List<String> urlForDeletion);
}
