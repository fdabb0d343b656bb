package com.solraria.kaas.library.internal.processing.common;

/**
 * Bound by ApplicationModule; nothing uses it.
 */
public interface Processor {
}
