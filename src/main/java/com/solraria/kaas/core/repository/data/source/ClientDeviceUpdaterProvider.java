/*
 * Singleton factory for ClientDeviceUpdater instances. Each createClientDeviceUpdater call builds
 * a new RestClientDeviceUpdater, and every one of them shares the single injected RestApi.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.core.RestClientDeviceUpdater;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ClientDeviceUpdaterProvider {

    private final RestApi restApi;

    @Inject
    public ClientDeviceUpdaterProvider(RestApi restApi) {
        this.restApi = restApi;
    }

    public final ClientDeviceUpdater createClientDeviceUpdater() {
        return new RestClientDeviceUpdater(restApi);
    }
}
