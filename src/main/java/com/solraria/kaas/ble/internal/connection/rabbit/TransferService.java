package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Requests on the box's resources over the transfer characteristics, and the notifications it
 * sends unasked.
 */
public interface TransferService {

    /**
     * Completes with the single reply to this request.
     */
    Single<Response> send(Request request);

    /**
     * Emits only notifications, never replies, as decided by Notification.matches.
     */
    Flowable<Response> observeResource(Notification notification);
}
