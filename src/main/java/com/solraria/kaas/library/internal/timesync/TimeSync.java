/*
 * Contract for synchronising a device clock over a TransferService, either on demand or by
 * observing status notifications, sharing the status, seed and set resources.
 */
package com.solraria.kaas.library.internal.timesync;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Single;

import java.net.URI;

public interface TimeSync  {

    URI TIME_STATUS_URI = URI.create("time/st");
    URI TIME_SEED_URI = URI.create("time/seed");
    URI SET_URI = URI.create("se/set");

    Single<TimeSyncResult> synchronize(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate);

    void stopObserving();

    void startObserving(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate);

}
