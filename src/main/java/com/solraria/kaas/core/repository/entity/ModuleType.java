package com.solraria.kaas.core.repository.entity;

/**
 * Module type of a shared device; its name is what the backend sends and the cache stores.
 */
public enum ModuleType {
    /**
     * Renaming a constant breaks matching against stored and received names.
     */
    RCK, RCK_2, RABBIT, MOUSE, SAE
}
