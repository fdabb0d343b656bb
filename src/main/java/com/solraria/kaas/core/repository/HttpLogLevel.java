package com.solraria.kaas.core.repository;

/**
 * How much of the REST traffic is logged. The ordinal is parcelled, so the order stays.
 */
public enum HttpLogLevel {
    /**
     * New levels belong after BODY so existing ordinals keep their meaning.
     */
    NONE, BASIC, HEADERS, BODY
}
