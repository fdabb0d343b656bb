/*
 * Declares the backend HTTP endpoints for Retrofit, with each method mapped to one GET, PUT or
 * POST request. Every call returns a Single of Response, so status code and headers reach the
 * caller, and non-2xx replies arrive as values rather than errors. Paths beginning with
 * mobilevkapi or syncgateway are resolved relative to the base URL's path. Paths beginning with a
 * slash resolve against the host root.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.ServerTimeJsonResponse;
import com.solraria.kaas.core.repository.net.response.SuccessJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Package-private, so only code in this package can call these endpoints directly.
 */
interface RestApiService {

    @GET("mobilevkapi/1/virtualkeys")
    Single<Response<GetVirtualKeysJsonResponse>> getVirtualKeys();

    @GET("mobilevkapi/1/middlewarepublickey")
    Single<Response<GetMiddlewarePublicKeyJsonResponse>> getMiddlewarePublicKey();

    @GET("mobilevkapi/1/servertime")
    Single<Response<ServerTimeJsonResponse>> getServerTime();

    /**
     * Retrofit omits a query parameter whose value is null, so a null functionCode simply drops it
     * from the URL.
     */
    @GET("/1/syncgateway/ecumessages/rtc/sync")
    Single<Response<GetRtcSyncJsonResponse>> getRtcSync(@Query("sharedDeviceId") String sharedDeviceId,
                                                @Query("requestId") String requestId,
                                                @Query("functionCode") Integer functionCode);

    /**
     * A list query is sent as repeated parameters, e.g. ids a and b give
     * sharedDevices=a&sharedDevices=b.
     */
    @GET("/1/syncgateway/ecumessages/mobile")
    Single<Response<GetEcuMessagesJsonResponse>> getEcuMessages(@Query(value = "sharedDevices") final List<String> sharedDevices);

    /**
     * The path value is URL-encoded by Retrofit by default before it is placed in the path.
     */
    @GET("syncgateway/v1/syncgateway/ecumessages/shareddevice/{shared_device_id}")
    Single<Response<GetEcuMessagesJsonResponse>> getEcuMessages(@Path("shared_device_id") final String sharedDeviceId);

    @PUT("mobilevkapi/1/clientdevices")
    Single<Response<SuccessJsonResponse>> updateClientDevice(@Body final UpdateClientDeviceJsonRequest request);

    /**
     * The key id is a long here but a String in revokeVirtualKey, so callers must convert between
     * the two forms.
     */
    @PUT("mobilevkapi/1/virtualkeys/{virtual_key_id}")
    Single<Response<UpdateVirtualKeyJsonResponse>> updateVirtualKey(@Path("virtual_key_id") long virtualKeyId, @Body final UpdateVirtualKeyJsonRequest vk);

    @POST("mobilevkapi/1/virtualkeys")
    Single<Response<CreateVirtualKeyJsonResponse>> createVirtualKey(@Body final CreateVirtualKeyJsonRequest vk);

    @POST("mobilevkapi/1/virtualkeys/{virtual_key_id}/revoke")
    Single<Response<RevokeVirtualKeyJsonResponse>> revokeVirtualKey(@Path("virtual_key_id") final String virtualKeyId);

    /**
     * Shares its path with the GET getEcuMessages above, and only the HTTP method tells the two
     * requests apart.
     */
    @POST("/1/syncgateway/ecumessages/mobile")
    Single<Response<SuccessJsonResponse>> sendEcuCommands(@Body final EcuCommandJsonRequest ecuCommandRequest);
}
