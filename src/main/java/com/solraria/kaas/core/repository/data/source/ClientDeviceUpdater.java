/*
 * Contract for sending a client-device update request and receiving a Boolean result
 * asynchronously as a Single.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

public interface ClientDeviceUpdater {

    Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);
}
