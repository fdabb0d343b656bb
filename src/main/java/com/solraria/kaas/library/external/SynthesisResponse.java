/*
 * Per-item lists of vehicle values. The map is exposed directly, so changes made through
 * getSynthesisResponseItems show in this response.
 */
package com.solraria.kaas.library.external;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values the vehicle gave, per item, in the order they came.
 */
public class SynthesisResponse {
    /**
     * LinkedHashMap keeps first-insertion order; adding an item again replaces its list but keeps
     * its original place.
     */
    private final Map<Item, List<SynthesisObject>> synthesisResponseItems = new LinkedHashMap<>();

    public void addItem(Item item, List<SynthesisObject> objects) {
        synthesisResponseItems.put(item, objects);
    }

    public Map<Item, List<SynthesisObject>> getSynthesisResponseItems() {
        return synthesisResponseItems;
    }

    @Override
    public String toString() {
        return "SynthesisResponse" + synthesisResponseItems;
    }
}
