/*
 * Implements RestApi on top of a Retrofit service built by createApi. Its OkHttp client logs
 * traffic, signs requests through a shared HmacSigningInterceptor, applies optional certificate
 * pins and enforces a total call timeout. Every endpoint method follows the same chain:
 * IOExceptions become NetworkConnectionException, ResponseErrorMapper throws for non-successful
 * responses, failures are retried up to retryCount times when errorPredicate allows, and the body
 * is then mapped to a domain type. On an injected instance, baseUrl must be called before any
 * endpoint, because api stays null until then. The whole configuration, credentials included, can
 * be parcelled, and the Parcel constructor rebuilds the service from it.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;
import com.solraria.kaas.core.repository.net.response.ServerTimeJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Predicate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Singleton
public final class RestApiClient implements RestApi, Parcelable {
    // http
    private final long timeoutMillis;
    private final HttpLogLevel logLevel;
    private final CertificatePinner certificatePinner;

    // retry
    private final int retryCount;
    /**
     * An empty or null list means every error is retried. Otherwise, only errors whose class
     * equals the class of one of these instances are retried.
     */
    private final List<Throwable> retryOnExceptions;

    // api
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(RestApiClient::logHttpMessage);
    /**
     * Shared with every client built by createApi, so setAuthentication affects later requests
     * without rebuilding api.
     */
    private HmacSigningInterceptor signingInterceptor;
    /**
     * Null until baseUrl is called or the Parcel constructor runs, and every endpoint method
     * dereferences it.
     */
    private RestApiService api;

    // mappers
    private final com.solraria.kaas.core.repository.net.mapper.VirtualKeyJsonMapper virtualKeyMapper;
    private final com.solraria.kaas.core.repository.net.mapper.EcuMessageJsonMapper ecuMessageMapper;
    private final com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper rtcSyncMapper;

    private String baseUrl;

    public static final Creator<RestApiClient> CREATOR = new Creator<RestApiClient>() {
        @Override
        public RestApiClient createFromParcel(Parcel in) {
            return new RestApiClient(in);
        }

        @Override
        public RestApiClient[] newArray(int size) {
            return new RestApiClient[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. A stored log level of -1 means null; any other value is an
     * HttpLogLevel ordinal.
     */
    protected RestApiClient(Parcel in) {
        virtualKeyMapper = in.readParcelable(com.solraria.kaas.core.repository.net.mapper.VirtualKeyJsonMapper.class.getClassLoader());
        ecuMessageMapper = in.readParcelable(com.solraria.kaas.core.repository.net.mapper.EcuMessageJsonMapper.class.getClassLoader());
        rtcSyncMapper = in.readParcelable(com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper.class.getClassLoader());
        timeoutMillis = in.readLong();
        retryCount = in.readInt();
        int tmpLogLevel = in.readInt();
        logLevel = tmpLogLevel == -1 ? null : HttpLogLevel.values()[tmpLogLevel];
        certificatePinner = in.readParcelable(CertificatePinner.class.getClassLoader());
        retryOnExceptions = new ArrayList<>();
        in.readList(retryOnExceptions, Throwable.class.getClassLoader());
        baseUrl = in.readString();
        signingInterceptor = in.readParcelable(HmacSigningInterceptor.class.getClassLoader());
        // The service is rebuilt rather than parcelled, using the restored baseUrl and signing
        // interceptor.
        api = createApi(baseUrl);
    }

    @Inject
    public RestApiClient(com.solraria.kaas.core.repository.net.mapper.VirtualKeyJsonMapper virtualKeyMapper,
                         com.solraria.kaas.core.repository.net.mapper.EcuMessageJsonMapper ecuMessageMapper,
                         com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper rtcSyncMapper,
                         @Named("timeout_call") long timeoutMillis,
                         @Named("retry_number") int retryCount,
                         List<Throwable> retryOnExceptions,
                         HttpLogLevel logLevel,
                         CertificatePinner certificatePinner) {
        this.rtcSyncMapper = rtcSyncMapper;
        // The interceptor starts without credentials, so requests go unsigned until
        // setAuthentication is called.
        this.signingInterceptor = new HmacSigningInterceptor();
        this.virtualKeyMapper = virtualKeyMapper;
        this.ecuMessageMapper = ecuMessageMapper;
        this.timeoutMillis = timeoutMillis;
        this.retryCount = retryCount;
        this.retryOnExceptions = retryOnExceptions;
        this.logLevel = logLevel;
        this.certificatePinner = certificatePinner;
    }

    /**
     * Each OkHttp log line is URL-decoded before logging. The decoder turns '+' into a space, and
     * text with a malformed percent sequence throws IllegalArgumentException and is logged
     * unchanged.
     */
    private static void logHttpMessage(String message) {
        try {
            // log lines may contain URL-encoded text
            String decoded = URLDecoder.decode(message, "UTF-8");
            Plop.d(decoded);
        } catch (UnsupportedEncodingException e) {
            Plop.e(e);
        } catch (IllegalArgumentException e) {
            // not valid URL encoding, log as is
            Plop.d(message);
        }
    }

    @Override
    public void baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // Each call builds a new OkHttpClient and Retrofit service. Singles obtained earlier keep
        // using the service they were created from.
        api = createApi(baseUrl);
    }

    @Override
    public Single<Long> getServerTime() {
        // The order matters. handleError sees only transport errors, because Retrofit delivers
        // HTTP error statuses as Response values. ResponseErrorMapper then turns those statuses
        // into exceptions. Retry sits after both, so either kind can be retried, and each retry
        // resubscribes and sends the request again.
        return api.getServerTime().onErrorResumeNext(RestApiClient::handleError)
                .map(new ResponseErrorMapper())
                .retry(retryCount, errorPredicate(retryOnExceptions))
                .map(Response<ServerTimeJsonResponse>::body).map(RestApiClient::parseServerTime);
    }

    /**
     * Joda-Time parses the timestamp string as ISO-8601 text, and the result is returned as epoch
     * milliseconds.
     */
    private static Long parseServerTime(ServerTimeJsonResponse response) throws Exception {
        return DateTime.parse(response.getTimestamp()).getMillis();
    }

    @Override
    public Single<List<VirtualKeyEntity>> getVirtualKeys() {
        return api.getVirtualKeys().onErrorResumeNext(RestApiClient::handleError)
                .map(new ResponseErrorMapper())
                .retry(retryCount, errorPredicate(retryOnExceptions))
                .map(Response<GetVirtualKeysJsonResponse>::body).map(this::toVirtualKeys);
    }

    /**
     * Keys the mapper returns as null are dropped, so the list can be shorter than the response
     * collection. An empty collection gives an empty list.
     */
    private List<VirtualKeyEntity> toVirtualKeys(GetVirtualKeysJsonResponse response) throws Exception {

        Collection<com.solraria.kaas.core.repository.net.entity.VirtualKeyJson> virtualKeys = response.getVirtualKeys();
        List<VirtualKeyEntity> keys = new ArrayList<>();
        for (com.solraria.kaas.core.repository.net.entity.VirtualKeyJson jsonKey : virtualKeys){
            VirtualKeyEntity key = virtualKeyMapper.toEntity(jsonKey);
            if(key != null){
                keys.add(key);
            }
        }
        return keys;
    }


    @Override
    public Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest request) {
        return api.createVirtualKey(request).onErrorResumeNext(RestApiClient::handleError)
                .map(new ResponseErrorMapper())
                .retry(retryCount, errorPredicate(retryOnExceptions))
                .map(Response<CreateVirtualKeyJsonResponse>::body).map(this::toCreatedVirtualKey);
    }

    private VirtualKeyEntity toCreatedVirtualKey(CreateVirtualKeyJsonResponse response) throws Exception {
        // Maps the single key in the response; unlike toVirtualKeys, no null filtering is applied
        // here.
        return virtualKeyMapper.toEntity(response.getVirtualKey());
    }

    @Override
    public Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest request) {
        // The request's id is passed as its own argument alongside the whole request.
        return api.updateVirtualKey(request.getId(), request).onErrorResumeNext(RestApiClient::handleError)
                .map(new ResponseErrorMapper())
                .retry(retryCount, errorPredicate(retryOnExceptions))
                .map(Response<UpdateVirtualKeyJsonResponse>::body).map(this::toUpdatedVirtualKey);
    }

    private VirtualKeyEntity toUpdatedVirtualKey(UpdateVirtualKeyJsonResponse response) throws Exception {
        return virtualKeyMapper.toEntity(response.getVirtualKey());
    }

    @Override
    public Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest request) {
        // Only the id is passed to the service, and the body of a successful response is returned
        // as is, without mapping.
        return api.revokeVirtualKey(request.getId()).onErrorResumeNext(RestApiClient::handleError)
                .map(new ResponseErrorMapper())
                .retry(retryCount, errorPredicate(retryOnExceptions))
                .map(Response<RevokeVirtualKeyJsonResponse>::body);
    }

    @Override
    public Single<List<SharedDeviceRecord>> getEcuMessages(String sharedDeviceId) {
        return api.getEcuMessages(sharedDeviceId).onErrorResumeNext(RestApiClient::handleError)
                .map(new ResponseErrorMapper())
                .retry(retryCount, errorPredicate(retryOnExceptions))
                .map(Response<GetEcuMessagesJsonResponse>::body).map(this::toEcuMessages);
    }

    private List<SharedDeviceRecord> toEcuMessages(GetEcuMessagesJsonResponse response) throws Exception {
        // Converts the response's whole message list in one mapper call.
        return this.ecuMessageMapper.toEntityList(response.getEcuMessages());
    }

    @Override
    public Single<List<SharedDeviceRecord>> getEcuMessages(List<String> sharedDeviceIds) {
        // Same chain as the single-id overload, but the whole id list is passed in one service
        // call.
        return api.getEcuMessages(sharedDeviceIds).onErrorResumeNext(RestApiClient::handleError)
                .map(new ResponseErrorMapper())
                .retry(retryCount, errorPredicate(retryOnExceptions))
                .map(Response<GetEcuMessagesJsonResponse>::body)
                .map(this::toEcuMessagesByIds);
    }

    private List<SharedDeviceRecord> toEcuMessagesByIds(GetEcuMessagesJsonResponse response) throws Exception{
        return this.ecuMessageMapper.toEntityList(response.getEcuMessages());
    }

    @Override
    public Single<Boolean> sendEcuCommands(EcuCommandJsonRequest request) {
        // ResponseErrorMapper throws on every non-successful response, so this Single either emits
        // true or fails.
        return api.sendEcuCommands(request).onErrorResumeNext(RestApiClient::handleError)
                .map(new ResponseErrorMapper())
                .retry(retryCount, errorPredicate(retryOnExceptions))
                .map(Response::isSuccessful);
    }

    @Override
    public Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request) {
        // As with sendEcuCommands, this emits true or an error.
        return api.updateClientDevice(request).onErrorResumeNext(RestApiClient::handleError)
                .map(new ResponseErrorMapper())
                .retry(retryCount, errorPredicate(retryOnExceptions))
                .map(Response::isSuccessful);
    }

    @Override
    public void setAuthentication(String keyId, String secret) {
        signingInterceptor.setCredentials(keyId, secret);
    }

    @Override
    public Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request) {

        // Three request fields are passed as separate arguments, and rtcSyncMapper converts the
        // response body.
        return api.getRtcSync(request.getSharedDeviceId(), request.getRtcRequestId(), request.getFunctionCode())
                .onErrorResumeNext(RestApiClient::handleError)
                .map(new ResponseErrorMapper())
                .retry(retryCount, errorPredicate(retryOnExceptions))
                .map(Response<GetRtcSyncJsonResponse>::body)
                .map(rtcSyncMapper::getRtcSync);
    }

    @Override
    public Single<GetMiddlewarePublicKeyJsonResponse> getMiddlewarePublicKey() {
        // The public-key response body is returned unmapped.
        return api.getMiddlewarePublicKey().onErrorResumeNext(RestApiClient::handleError)
                .map(new ResponseErrorMapper())
                .retry(retryCount, errorPredicate(retryOnExceptions))
                .map(Response<GetMiddlewarePublicKeyJsonResponse>::body);
    }

    /**
     * Logs every error. An IOException is replaced by a NetworkConnectionException built from its
     * cause, and any other throwable is re-emitted unchanged.
     */
    private static <T> SingleSource<T> handleError(Throwable throwable) throws Exception {

        Plop.e(throwable);

        if (throwable instanceof IOException) {
            return Single.error(new NetworkConnectionException(throwable.getCause()));
        }

        return Single.error(throwable);
    }

    private RestApiService createApi(String baseUrl) {
        // The shared logging interceptor takes its level from logLevel, where null means no
        // logging.
        loggingInterceptor.setLevel(toOkHttpLevel(logLevel));

        // Application interceptors run in the order they are added, so the logging interceptor
        // sees each request before the signing headers are attached. callTimeout bounds one whole
        // OkHttp call, and each Rx retry is a separate call with its own timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(signingInterceptor)
                .certificatePinner(toOkHttpPinner(certificatePinner))
                .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();

        // Joda DateTime fields are serialized and deserialized through DateTimeAdapter as Unix
        // seconds.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                .create();

        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .client(client)
                .build()
                .create(RestApiService.class);
    }

    /**
     * Matching is by exact class, not subclass. With a list holding a NetworkConnectionException,
     * a thrown NetworkConnectionException is retried but an ApiException is not, and neither would
     * a subclass of a listed class be.
     */
    private static boolean shouldRetry(List<Throwable> retryOnExceptions, Throwable exception) throws Exception {
        // retry on any exception when none are specified
        if (retryOnExceptions == null || retryOnExceptions.isEmpty()) {
            return true;
        }

        // only retry on specific exceptions
        for (Throwable e : retryOnExceptions) {
            if (e.getClass() == exception.getClass()) {
                return true;
            }
        }

        // exception is not one of the specified ones
        return false;
    }

    /**
     * Wraps shouldRetry in the Predicate that Single.retry expects, capturing the list.
     */
    private static Predicate<? super Throwable> errorPredicate(List<Throwable> retryOnExceptions) {
        return exception -> shouldRetry(retryOnExceptions, exception);
    }

    /**
     * Maps the app's log level onto OkHttp's; null or any value without a case here gives NONE.
     */
    private static HttpLoggingInterceptor.Level toOkHttpLevel(HttpLogLevel logLevel) {
        if (logLevel == null) {
            return HttpLoggingInterceptor.Level.NONE;
        }

        switch (logLevel) {
            case BASIC:
                return HttpLoggingInterceptor.Level.BASIC;
            case HEADERS:
                return HttpLoggingInterceptor.Level.HEADERS;
            case BODY:
                return HttpLoggingInterceptor.Level.BODY;
            default:
                return HttpLoggingInterceptor.Level.NONE;
        }
    }

    private static okhttp3.CertificatePinner toOkHttpPinner(CertificatePinner certificatePinner) {
        // Without a pinner, or with no pins, OkHttp's default pinner is used, which pins nothing.
        if (certificatePinner == null || certificatePinner.getPins() == null || certificatePinner.getPins().isEmpty()) {
            return okhttp3.CertificatePinner.DEFAULT;
        }

        okhttp3.CertificatePinner.Builder clientBuilder = new okhttp3.CertificatePinner.Builder();
        // Each map key is a host pattern and its value holds the pins for that host; all entries
        // go into one pinner.
        for (Map.Entry<String, List<String>> entry : certificatePinner.getPins().entrySet()) {
            String baseUrl = entry.getKey();
            List<String> pins = entry.getValue();
            clientBuilder.add(baseUrl, pins.toArray(new String[pins.size()]));
        }

        return clientBuilder.build();
    }

    /**
     * Converts between DateTime and whole Unix seconds. A DateTime of 1,500 ms serializes as 1,
     * because integer division drops the remainder, and 1 deserializes to 1,000 ms.
     */
    final class DateTimeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getMillis() / 1000); // timestamps should be unix time
        }

        @Override
        public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            return new DateTime(json.getAsLong() * 1000); // timestamps should be unix time
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order, and logLevel is stored as
        // its ordinal or as -1 for null.
        dest.writeParcelable(virtualKeyMapper, flags);
        dest.writeParcelable(ecuMessageMapper, flags);
        dest.writeParcelable(rtcSyncMapper, flags);
        dest.writeLong(timeoutMillis);
        dest.writeInt(retryCount);
        dest.writeInt(logLevel == null ? -1 : logLevel.ordinal());
        dest.writeParcelable(certificatePinner, flags);
        dest.writeList(retryOnExceptions);
        dest.writeString(baseUrl);
        // The signing interceptor is parcelled with its credentials, while the built service is
        // not written.
        dest.writeParcelable(signingInterceptor, flags);
    }
}
