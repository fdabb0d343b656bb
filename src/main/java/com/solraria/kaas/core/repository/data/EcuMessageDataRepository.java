package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.data.e.EcuMessageDataStore;
import com.solraria.kaas.core.repository.data.e.EcuMessageDataStoreFactory;
import com.solraria.kaas.core.repository.entity.b.EcuMessageEntityDataMapper;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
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
 * Repository for ECU messages; remote reads fall back to the remote store's full list when a
 * NetworkConnectionException occurs, and entities are mapped to EcuMessagePrivate last.
 */
@Singleton
public class EcuMessageDataRepository implements EcuMessageRepository {

    private final EcuMessageDataStoreFactory ecuMessageDataStoreFactory;
    private final EcuMessageEntityDataMapper ecuMessageEntityDataMapper;

    @Inject
    public EcuMessageDataRepository(EcuMessageDataStoreFactory ecuMessageDataStoreFactory,
                       EcuMessageEntityDataMapper ecuMessageEntityDataMapper) {
        this.ecuMessageDataStoreFactory = ecuMessageDataStoreFactory;
        this.ecuMessageEntityDataMapper = ecuMessageEntityDataMapper;
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages() {
        // fromCallable defers the store lookup until subscription, so no store is created if
        // nobody subscribes.
        return Flowable.fromCallable(ecuMessageDataStoreFactory::getRemoteStore)
                .flatMap(EcuMessageDataStore::getAll)
                .onErrorResumeNext(handleFlowableNetworkConnectionException())
                .map(ecuMessageEntityDataMapper::toEcuMessages);
    }

    @Override
    public Single<List<EcuMessagePrivate>> getEcuMessages(List<String> ecuMessageIds) {
        // This lookup uses the local store, and it happens immediately rather than at
        // subscription.
        final EcuMessageDataStore dataStore = this.ecuMessageDataStoreFactory.getLocalStore();

        // On a NetworkConnectionException the result is replaced by the first item of the remote
        // getAll, so the caller can get all messages instead of only the requested ids.
        return Single.just(dataStore)
                .flatMap(store -> store.getByIds(ecuMessageIds))
                .onErrorResumeNext(handleSingleNetworkConnectionException())
                .map(ecuMessageEntityDataMapper::toEcuMessages);
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages(String ecuMessageName) {
        // A NetworkConnectionException here yields the full remote list, not the single named
        // message.
        return Flowable.fromCallable(ecuMessageDataStoreFactory::getRemoteStore)
                .flatMap(store -> store.getById(ecuMessageName))
                .onErrorResumeNext(handleFlowableNetworkConnectionException())
                .map(ecuMessageEntityDataMapper::toEcuMessages);
    }

    @Override
    public void evictAll() {
        // evictAll clears the remote store rather than the local one.
        ecuMessageDataStoreFactory.getRemoteStore().clear();
    }

    /**
     * Any error other than NetworkConnectionException is passed on unchanged; firstOrError fails
     * with NoSuchElementException if getAll completes without emitting.
     */
    private Function<Throwable, SingleSource<? extends List<EcuMessageEntity>>> handleSingleNetworkConnectionException() {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return ecuMessageDataStoreFactory.getRemoteStore().getAll().firstOrError();
            }

            return Single.error(throwable);
        };
    }

    /**
     * Flowable counterpart of the Single handler; the fallback emits every list that getAll emits.
     */
    private Function<Throwable, Publisher<? extends List<EcuMessageEntity>>> handleFlowableNetworkConnectionException() {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return ecuMessageDataStoreFactory.getRemoteStore().getAll();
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
        // Write order must match the Parcel constructor: store factory first, mapper second.
        dest.writeParcelable(this.ecuMessageDataStoreFactory, flags);
        dest.writeParcelable(this.ecuMessageEntityDataMapper, flags);
    }

    protected EcuMessageDataRepository(Parcel in) {
        this.ecuMessageDataStoreFactory = in.readParcelable(EcuMessageDataStoreFactory.class.getClassLoader());
        this.ecuMessageEntityDataMapper = in.readParcelable(EcuMessageEntityDataMapper.class.getClassLoader());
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
