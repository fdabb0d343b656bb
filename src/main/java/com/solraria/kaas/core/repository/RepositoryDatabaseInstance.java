/*
 * Enum singleton holding one database for the whole process. init must run before
 * getRepositoryDatabase, which otherwise throws IllegalStateException.
 */
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

/**
 * Process-wide holder of the Room database, for caches rebuilt from a Parcel.
 */
public enum RepositoryDatabaseInstance {
    INSTANCE;

    private RepositoryDatabase repositoryDatabase;

    /**
     * A later call replaces the database for every later reader.
     */
    public void init(final RepositoryDatabase repositoryDatabase) {
        this.repositoryDatabase = repositoryDatabase;
    }

    public RepositoryDatabase getRepositoryDatabase() {
        if (repositoryDatabase == null) {
            throw new IllegalStateException("Repository database is not initialised");
        }
        return repositoryDatabase;
    }
}
