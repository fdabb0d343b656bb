package com.solraria.kaas.library.service;

/**
 * Bound by ApplicationModule; nothing uses it.
 */
public interface LibraryService {
}
