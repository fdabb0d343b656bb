/*
 * Holds one boolean, which stays false when built by the injected constructor, and returns it
 * through getState.
 */
package com.solraria.kaas.library.mapper;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class StateHolder {
	private boolean state;

	@Inject
    public StateHolder() { }

    public StateHolder(boolean state) { this.state = state; }

    public final boolean getState() {
        return this.state;
    }
}
