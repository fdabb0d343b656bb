/*
 * An empty class that implements LibraryService and adds no members.
 */
package com.solraria.kaas.library.service;

public final class DefaultLibraryService implements LibraryService {
}
