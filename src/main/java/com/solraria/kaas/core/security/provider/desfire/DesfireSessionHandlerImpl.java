package com.solraria.kaas.core.security.provider.desfire;

import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireDataContainer;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.core.AuthenticationStatus;
import com.solraria.kaas.core.security.core.IoStatus;
import com.solraria.kaas.core.security.core.SecurityCoreRepository;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

/**
 * One handler keeps a single set of relay subscriptions, so two concurrent sessions on the same
 * instance would cancel each other's relays.
 */
public final class DesfireSessionHandlerImpl implements DesfireSessionHandler {

    // Data

    private CompositeDisposable disposables;

    private final Scheduler scheduler;

    private final SecurityCoreRepository core;


    // Constructor & init


    @Inject
    public DesfireSessionHandlerImpl(final SecurityCoreRepository core) {
        this.core = core;
        // All relay work runs on one shared thread, so received payloads and outgoing requests are
        // handled one at a time in arrival order.
        scheduler = Schedulers.single();
        // Cleared, never disposed, so the composite stays usable for the next authenticate call
        // after close.
        disposables = new CompositeDisposable();
    }


    // Public API


    @Override
    public final Single<DesfireAuthenticationState> authenticate(
            final byte[] key,
            final byte[] iv,
            final byte[] sn,
            final DesfireCommunication desfireCommunication) {

        // Clean any remaining subscription
        disposables.clear();

        // Forward Desfire data received from the communication channel to the core
        final Disposable desfireReceivedDisposable = desfireCommunication
                .dataReceived()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .map(DesfireDataContainer::getPayload)
                .flatMap(this::processPayload)
                .subscribe(
                        DesfireSessionHandlerImpl::logReceived,
                        DesfireSessionHandlerImpl::logReceiveError);

        // Write Desfire requests produced by the core to the communication channel
        final Disposable desfireAuthDisposable = core
                .desfireStream()
                .observeOn(scheduler)
                .map(DesfireWriteDataRequest::build)
                .flatMap(request -> writeRequest(desfireCommunication, request))
                .subscribe(
                        DesfireSessionHandlerImpl::logWriteResult,
                        DesfireSessionHandlerImpl::logWriteError);

        // Log session state changes
        final Disposable desfireStateDisposable = core
                .authenticationStatusStream()
                .observeOn(scheduler)
                .subscribe(
                        DesfireSessionHandlerImpl::logStateChanged,
                        DesfireSessionHandlerImpl::logStateError);

        // Inject subscriptions composite
        disposables.addAll(desfireReceivedDisposable, desfireAuthDisposable, desfireStateDisposable);

        // Execute authentication
        return this.core
                .authenticateDesfire(key, iv, sn)
                .map(DesfireSessionHandlerImpl::toAuthenticationState);
    }

    @Override
    public final void close() {
        // The close request is sent before the relays are cleared, while the channel can still
        // carry any final exchange.
        this.core
                .release()
                .subscribe(
                        DesfireSessionHandlerImpl::onSessionClosed,
                        DesfireSessionHandlerImpl::onSessionCloseError);
        // Clearing after the asynchronous close request can drop relay traffic the close still
        // needs if that request has not finished yet.
        disposables.clear();
    }


    // Aux


    // This callback is invoked when Desfire session is closed successfully
    private static void onSessionClosed(Boolean res) throws Exception {
        Plop.i("Desfire session closed");
    }

    // This callback is invoked when Desfire session was not able to be closed
    private static void onSessionCloseError(Throwable throwable) throws Exception {
        Plop.e(throwable, "Desfire session cannot be closed!");
    }

    // Passes a received Desfire payload to the core
    private Publisher<IoStatus> processPayload(byte[] data) throws Exception {
        // A failed Single here ends the whole receive relay through flatMap, so later payloads of
        // the session are no longer forwarded.
        return core
                .desfireInput(data)
                .toFlowable();
    }

    // This callback is invoked when a data was received
    private static void logReceived(IoStatus result) throws Exception {
        Plop.i("Desfire data received with result %s", result.toString());
    }

    // This callback is invoked when data transport failed
    private static void logReceiveError(Throwable throwable) throws Exception {
        Plop.e(throwable, "Desfire data failed to be received!");
    }

    // Writes a Desfire request produced by the core to the communication channel
    private static Publisher<DesfireWriteDataResponse> writeRequest(final DesfireCommunication desfireCommunication, final DesfireWriteDataRequest request) throws Exception {
        // A failed write ends the outgoing relay for the rest of the session, not just this
        // request.
        return desfireCommunication
                .writeData(request)
                .toFlowable();
    }

    // This callback is invoked when a data was send to peer
    private static void logWriteResult(DesfireWriteDataResponse result) throws Exception {
        Plop.i("Desfire data sent with result %s", result.getState());
    }

    // This callback is invoked when data transport failed
    private static void logWriteError(Throwable throwable) throws Exception {
        Plop.e(throwable, "Desfire data failed to be sent!");
    }

    // This callback is invoked when the session state changed
    private static void logStateChanged(AuthenticationStatus state) throws Exception {
        Plop.d("Desfire authentication state changed to %s", state.toString());
    }

    // This callback is invoked when the session state transport failed
    private static void logStateError(Throwable throwable) throws Exception {
        Plop.e(throwable, "Desfire authentication state failed!");
    }

    // Maps the core authentication result to a DesfireAuthenticationState
    private static DesfireAuthenticationState toAuthenticationState(final AuthenticationStatus state) throws Exception {
        // valueOf throws IllegalArgumentException when the core reports a name with no matching
        // constant, which fails the returned Single.
        return DesfireAuthenticationState.build(
                DesfireAuthenticationState.AuthenticationStatus.valueOf(state.getStatus().name()),
                DesfireAuthenticationState.AuthenticationError.valueOf(state.getError().name()));
    }

}
