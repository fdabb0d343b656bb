/*
 * An empty class that implements the memberless Processor interface.
 */
package com.solraria.kaas.library.internal.processing.common;

public final class DefaultProcessor implements Processor {
}
