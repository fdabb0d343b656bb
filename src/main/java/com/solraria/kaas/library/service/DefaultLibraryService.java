package com.solraria.kaas.library.service;

import javax.inject.Inject;

public final class DefaultLibraryService implements LibraryService {
    @Inject
    public DefaultLibraryService() {
    }
}
