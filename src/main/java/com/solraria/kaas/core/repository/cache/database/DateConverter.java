/*
 * Declares an empty final class that has no fields or methods.
 */
package com.solraria.kaas.core.repository.cache.database;

public final class DateConverter {
}
