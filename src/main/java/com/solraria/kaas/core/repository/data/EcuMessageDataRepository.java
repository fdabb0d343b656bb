/*
 * Reads ECU message entities from a local source or a second source, both held by
 * EcuMessageDataHolder, maps them to EcuMessagePrivate, and clears the local cache on request.
 * Each read pipeline fetches from its source and swaps a NetworkConnectionException for a read
 * from localSource(). It maps last, so fallback data goes through the same mapper as fresh data,
 * and mapper errors are never caught by the fallback. Errors of any other type pass through
 * unchanged. The holder and the mapper are carried across an Android Parcel in a fixed order.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.data.source.EcuMessageSource;
import com.solraria.kaas.core.repository.data.source.EcuMessageDataHolder;
import com.solraria.kaas.core.repository.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.reactivestreams.Publisher;

/**
 * Repository for ECU messages; backend reads fall back to the cached full list when a
 * NetworkConnectionException occurs, and entities are mapped to EcuMessagePrivate last.
 */
@Singleton
public class EcuMessageDataRepository implements EcuMessageRepository {

    /**
     * localSource() serves plain reads, fallbacks and eviction; repository() serves only the
     * id-list query.
     */
    private final EcuMessageDataHolder ecuMessageDataStoreFactory;
    private final EcuMessageMapper ecuMessageEntityDataMapper;

    @Inject
    public EcuMessageDataRepository(EcuMessageDataHolder ecuMessageDataStoreFactory,
                       EcuMessageMapper ecuMessageEntityDataMapper) {
        this.ecuMessageDataStoreFactory = ecuMessageDataStoreFactory;
        this.ecuMessageEntityDataMapper = ecuMessageEntityDataMapper;
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages() {
        // fromCallable defers localSource() until subscription, so each subscriber looks the store
        // up anew. Because the primary read already comes from the local source, a
        // NetworkConnectionException it raises leads to a second read of that same local source.
        return Flowable.fromCallable(ecuMessageDataStoreFactory::localSource)
                .flatMap(EcuMessageSource::getEcuMessages)
                .onErrorResumeNext(handleFlowableNetworkConnectionException())
                .map(ecuMessageEntityDataMapper::toEcuMessages);
    }

    @Override
    public Single<List<EcuMessagePrivate>> getEcuMessages(List<String> sharedDeviceIds) {
        // This lookup uses the backend store, and it happens immediately rather than at
        // subscription.
        final EcuMessageSource dataStore = this.ecuMessageDataStoreFactory.repository();

        // On a NetworkConnectionException the result is replaced by the cached messages of the
        // requested ids.
        return Single.just(dataStore)
                .flatMap(store -> store.getEcuMessages(sharedDeviceIds))
                .onErrorResumeNext(handleSingleNetworkConnectionException(sharedDeviceIds))
                .map(ecuMessageEntityDataMapper::toEcuMessages);
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages(String sharedDeviceId) {
        // A NetworkConnectionException here yields the full cached list, not only the messages of
        // the given shared device.
        return Flowable.fromCallable(ecuMessageDataStoreFactory::localSource)
                .flatMap(store -> store.getEcuMessages(sharedDeviceId))
                .onErrorResumeNext(handleFlowableNetworkConnectionException())
                .map(ecuMessageEntityDataMapper::toEcuMessages);
    }

    @Override
    public void evictAll() {
        // evictAll clears the local cache.
        ecuMessageDataStoreFactory.localSource().clearEcuMessages();
    }

    /**
     * Only NetworkConnectionException is absorbed; any other throwable is re-emitted through
     * Single.error, so the caller sees the original error. The ids are captured from the call so
     * that the fallback asks the local source for the same subset.
     */
    private Function<Throwable, SingleSource<? extends List<SharedDeviceRecord>>> handleSingleNetworkConnectionException(List<String> sharedDeviceIds) {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return ecuMessageDataStoreFactory.localSource().getEcuMessages(sharedDeviceIds);
            }

            return Single.error(throwable);
        };
    }

    /**
     * This is the Flowable counterpart shared by both Flowable reads. It ignores which device was
     * asked for, switches to the local source's full message stream, and re-emits every other
     * throwable through Flowable.error.
     */
    private Function<Throwable, Publisher<? extends List<SharedDeviceRecord>>> handleFlowableNetworkConnectionException() {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return ecuMessageDataStoreFactory.localSource().getEcuMessages();
            }

            return Flowable.error(throwable);
        };
    }

    // ------------ Make Parcelable ------------

        @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the Parcel constructor reads the holder first and the mapper second,
        // matching these writes.
        dest.writeParcelable(this.ecuMessageDataStoreFactory, flags);
        dest.writeParcelable(this.ecuMessageEntityDataMapper, flags);
    }

    protected EcuMessageDataRepository(Parcel in) {
        this.ecuMessageDataStoreFactory = in.readParcelable(EcuMessageDataHolder.class.getClassLoader());
        this.ecuMessageEntityDataMapper = in.readParcelable(EcuMessageMapper.class.getClassLoader());
    }

    public static final Parcelable.Creator<EcuMessageDataRepository> CREATOR = new Parcelable.Creator<EcuMessageDataRepository>() {
        @Override
        public EcuMessageDataRepository createFromParcel(Parcel source) {
            return new EcuMessageDataRepository(source);
        }

        @Override
        public EcuMessageDataRepository[] newArray(int size) {
            return new EcuMessageDataRepository[size];
        }
    };
}
