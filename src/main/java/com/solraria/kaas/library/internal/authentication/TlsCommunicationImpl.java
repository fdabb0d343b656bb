/*
 * Adapts the BLE authentication service to the TLS communication interface used by the security
 * controller. Outgoing TLS payloads are sent through the service, and incoming data is wrapped in
 * TlsDataContainer for the TLS layer.
 */
package com.solraria.kaas.library.internal.authentication;

import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

public final class TlsCommunicationImpl implements TlsCommunication {

    private final AuthService authService;

    public TlsCommunicationImpl(AuthService authService) {
        this.authService = authService;
    }

    @Override
    public final Single<TlsWriteDataResponse> writeData(
            final TlsWriteDataRequest request)
    {
        return authService
                .send(request.getPayload())
                .map(TlsCommunicationImpl::toWriteResponse);
    }

    @Override
    public final Flowable<TlsDataContainer> dataReceived()
    {
        return authService
                .receive()
                .map(TlsDataContainer::new);
    }

    /**
     * The response bytes are ignored, so any reply counts as SUCCESSFUL; a send failure reaches
     * the caller as the Single's error instead.
     */
    private static TlsWriteDataResponse toWriteResponse(byte[] response) throws Exception {
        return TlsWriteDataResponse.build(TlsWriteDataResponse.State.SUCCESSFUL);
    }
}
