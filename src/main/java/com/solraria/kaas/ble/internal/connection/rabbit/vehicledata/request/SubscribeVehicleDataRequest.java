/*
 * Collects subscription options per item id in insertion order. Adding an id again replaces its
 * options, so each id appears once in the frame.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class SubscribeVehicleDataRequest {
    private final Map<Integer, SubscriptionOptions> itemSubscriptions = new LinkedHashMap<>();

    public void addItemSubscription(int item, SubscriptionOptions options) {
        itemSubscriptions.put(item, options);
    }

    public Map<Integer, SubscriptionOptions> getItemSubscriptions() {
        return itemSubscriptions;
    }
}
