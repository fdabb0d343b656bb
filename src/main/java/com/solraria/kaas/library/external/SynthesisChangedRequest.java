package com.solraria.kaas.library.external;

import android.util.SparseArray;

/**
 * The items to watch, by item id, each with its options.
 */
public class SynthesisChangedRequest {
    /**
     * Callers fill this through the getter; keys are int, while Item ids are long.
     */
    private final SparseArray<SynthesisChangedOptions> itemSynthesisChanged = new SparseArray<>();

    public SparseArray<SynthesisChangedOptions> getItemSynthesisChanged() {
        return itemSynthesisChanged;
    }
}
