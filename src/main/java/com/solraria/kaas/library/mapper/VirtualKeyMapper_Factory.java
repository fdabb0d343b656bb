/*
 * Dagger factory for VirtualKeyMapper: create returns one shared factory instance, and each get
 * call builds a new mapper.
 */
package com.solraria.kaas.library.mapper;

import dagger.internal.Factory;

public final class VirtualKeyMapper_Factory implements Factory<VirtualKeyMapper> {
	private static final VirtualKeyMapper_Factory INSTANCE = new VirtualKeyMapper_Factory();

	public static VirtualKeyMapper_Factory create() { return INSTANCE; }

  	@Override public final VirtualKeyMapper get() {
		return new VirtualKeyMapper();
	}
}
