/*
 * LibraryState implementation with no members of its own; it is final, so it cannot be extended.
 */
package com.solraria.kaas.library;

import com.solraria.kaas.library.service.LibraryState;

public final class DefaultLibraryState implements LibraryState {
}
