package com.solraria.kaas.library.external;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the items to read from the vehicle.
 */
public class SynthesisRequest {
    private final List<Long> itemList = new ArrayList<>();

    public void addItem(long id) {
        // Duplicates are kept, and ids stay in the order added.
        itemList.add(id);
    }

    public List<Long> getItemList() {
        return itemList;
    }
}
