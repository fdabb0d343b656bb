/*
 * Declares the backend operations as RxJava Singles, each emitting one result or one error. It
 * adds shared authentication header names and two setters that take a base URL and a pair of
 * credential strings. ECU messages can be fetched for one shared device id or for a list of ids
 * through two overloads. Virtual keys can be listed, created, updated and revoked, and RTC sync,
 * server time, the middleware public key and client device updates each have their own call.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Single;

import java.util.List;

/**
 * Remote data source of the backend.
 */
public interface RestApi extends Parcelable {

    /**
     * Header names are constants here so every implementation and caller spells them the same way.
     */
    String HEADER_AUTH_API = "x-kaas-apikey";

    String HEADER_AUTH_SIGNATURE = "x-kaas-signature";

    String HEADER_SIGNATURE_TYPE = "x-kaas-signature-type";

    Single<List<SharedDeviceRecord>> getEcuMessages(final String sharedDeviceId);

    /**
     * Batch form of the overload above, taking several shared device ids in one request.
     */
    Single<List<SharedDeviceRecord>> getEcuMessages(final List<String> sharedDeviceIds);

    Single<VirtualKeyEntity> updateVirtualKey(final UpdateVirtualKeyJsonRequest virtualKey);

    Single<VirtualKeyEntity> createVirtualKey(final CreateVirtualKeyJsonRequest virtualKey);

    Single<List<VirtualKeyEntity>> getVirtualKeys();

    Single<RtcSyncPrivate> getRtcSync(final RtcSyncJsonRequest rtcSyncJsonRequest);

    /**
     * Emits only a Boolean outcome rather than a response body.
     */
    Single<Boolean> sendEcuCommands(final EcuCommandJsonRequest ecuCommandJsonRequest);

    Single<GetMiddlewarePublicKeyJsonResponse> getMiddlewarePublicKey();

    Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(final RevokeVirtualKeyJsonRequest revokeVirtualKeyJsonRequest);

    /**
     * Server time is emitted as a boxed Long, with its unit left to the implementation.
     */
    Single<Long> getServerTime();

    Single<Boolean> updateClientDevice(final UpdateClientDeviceJsonRequest updateClientDeviceJsonRequest);

    void baseUrl(final String baseUrl);

    /**
     * Takes the api value and the signature as two separate strings, matching the two auth header
     * constants above.
     */
    void setAuthentication(final String api, final String signature);
}
