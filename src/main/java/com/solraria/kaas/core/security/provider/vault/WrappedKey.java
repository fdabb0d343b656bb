package com.solraria.kaas.core.security.provider.vault;

/**
 * This class contains only the wrapped key in data form.
 */
public abstract class WrappedKey {
    /**
     * Packed form; it is left null when the pair is built from separate keys.
     */
    protected byte[] data;

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }
}
