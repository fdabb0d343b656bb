package com.solraria.kaas.library;

import com.solraria.kaas.library.service.LibraryState;

import javax.inject.Inject;

public final class DefaultLibraryState implements LibraryState {
    @Inject
    public DefaultLibraryState() {
    }
}
