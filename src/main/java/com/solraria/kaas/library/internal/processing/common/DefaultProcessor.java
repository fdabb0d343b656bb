package com.solraria.kaas.library.internal.processing.common;

import javax.inject.Inject;

public final class DefaultProcessor implements Processor {
    @Inject
    public DefaultProcessor() {
    }
}
