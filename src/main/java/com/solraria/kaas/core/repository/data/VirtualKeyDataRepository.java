/*
 * Reads, saves, creates, updates and revokes virtual keys. It picks a remote or a local
 * VirtualKeyDataStore from VirtualKeyDataSource and converts between entities and
 * VirtualKeyPrivate with two mappers. Remote reads fall back to the local store on a
 * NetworkConnectionException, while local reads and saves never touch the remote store. Create,
 * update and revoke use only the remote store and have no fallback. The three collaborators are
 * the only state and cross an Android Parcel in a fixed order.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.VirtualKeyRevocationResult;
import com.solraria.kaas.core.repository.data.source.VirtualKeyDataStore;
import com.solraria.kaas.core.repository.data.source.VirtualKeyDataSource;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.mapper.VirtualKeyEntityDataMapper;
import com.solraria.kaas.core.repository.mapper.VirtualKeyPrivateDataMapper;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.reactivestreams.Publisher;

@Singleton
public class VirtualKeyDataRepository implements VirtualKeyRepository {

    /**
     * getRemoteStore() or getLocalStore() is called on each operation; no store is kept between
     * calls.
     */
    private final VirtualKeyDataSource virtualKeyDataStoreFactory;
    private final VirtualKeyEntityDataMapper virtualKeyEntityDataMapper;
    /**
     * Turns VirtualKeyPrivate into entities on the way in and is used only by updateVirtualKeys,
     * while the entity mapper handles every outgoing result.
     */
    private final VirtualKeyPrivateDataMapper virtualKeyPrivateDataMapper;

    @Inject
    public VirtualKeyDataRepository(VirtualKeyDataSource virtualKeyDataStoreFactory,
                                    VirtualKeyEntityDataMapper virtualKeyEntityDataMapper,
                                    VirtualKeyPrivateDataMapper virtualKeyPrivateDataMapper) {
        this.virtualKeyDataStoreFactory = virtualKeyDataStoreFactory;
        this.virtualKeyEntityDataMapper = virtualKeyEntityDataMapper;
        this.virtualKeyPrivateDataMapper = virtualKeyPrivateDataMapper;
    }

    @Override
    public Flowable<List<VirtualKeyPrivate>> getVirtualKeys() {
        // The remote store is looked up at subscription. If its stream fails with a
        // NetworkConnectionException, the pipeline continues on the local store's stream. Because
        // map comes after the fallback, both sources produce VirtualKeyPrivate lists the same way.
        return Flowable.fromCallable(virtualKeyDataStoreFactory::getRemoteStore)
                .flatMap(VirtualKeyDataStore::observeVirtualKeys)
                .onErrorResumeNext(handleFlowableNetworkConnectionException())
                .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Flowable<List<VirtualKeyPrivate>> getLocalVirtualKeys() {
        // Reads only the local store and has no error handler, so any failure reaches the
        // subscriber as is.
        return Flowable.fromCallable(virtualKeyDataStoreFactory::getLocalStore)
                .flatMap(VirtualKeyDataStore::observeVirtualKeys)
                .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Single<List<VirtualKeyPrivate>> refreshVirtualKeys() {
        // This is a one-shot remote fetch. On a NetworkConnectionException, the handler
        // substitutes the first list that the local stream emits.
        return Single.fromCallable(virtualKeyDataStoreFactory::getRemoteStore)
                .flatMap(VirtualKeyDataStore::fetchVirtualKeys)
                .onErrorResumeNext(handleSingleNetworkConnectionException())
                .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Single<List<VirtualKeyPrivate>> getVirtualKey(String virtualKeyId) {
        // The result is a list even though a single id is given.
        return Single.fromCallable(virtualKeyDataStoreFactory::getLocalStore)
                .flatMap(store -> store.findVirtualKeys(virtualKeyId))
                .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Single<VirtualKeyPrivate> getVirtualKey(String virtualKeyId, boolean clientDevicePublicKeyOnline) {
        // The boolean is passed unchanged to the store's findVirtualKey; this repository gives it
        // no meaning of its own.
        return Single.fromCallable(virtualKeyDataStoreFactory::getLocalStore)
                .flatMap(store -> store.findVirtualKey(virtualKeyId, clientDevicePublicKeyOnline))
                .map(virtualKeyEntityDataMapper::toVirtualKey);
    }

    @Override
    public void evictAll() {
        // Clears only the local store; the remote store is not contacted.
        virtualKeyDataStoreFactory.getLocalStore().clearVirtualKeys();
    }

    @Override
    public Single<List<VirtualKeyPrivate>> updateVirtualKeys(List<VirtualKeyPrivate> virtualKeys) {
        // Local only: the given keys become entities, the local store saves them, and the list the
        // store returns is mapped back. The result is therefore whatever the store returns, not
        // the input list itself.
        return Single.just(virtualKeys)
                .map(virtualKeyPrivateDataMapper::toVirtualKeyEntities)
                .flatMap(virtualKeyEntities -> virtualKeyDataStoreFactory.getLocalStore().saveVirtualKeys(virtualKeyEntities))
                .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest request) {
        // The remote store is fetched when the method is called, not at subscription, so an
        // exception from getRemoteStore() is thrown here. Errors from createVirtualKey reach the
        // subscriber with no local fallback.
        final VirtualKeyDataStore dataStore = this.virtualKeyDataStoreFactory.getRemoteStore();

        return Single.just(dataStore)
                .flatMap(store -> store.createVirtualKey(request))
                .map(virtualKeyEntityDataMapper::toVirtualKey);
    }

    @Override
    public Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest request) {
        final VirtualKeyDataStore dataStore = this.virtualKeyDataStoreFactory.getRemoteStore();

        return Single.just(dataStore)
                .flatMap((VirtualKeyDataStore store) -> store.updateVirtualKey(request))
                .map(virtualKeyEntityDataMapper::toVirtualKey);
    }

    @Override
    public Single<VirtualKeyRevocationResult> revokeVirtualKey(RevokeVirtualKeyJsonRequest request) {
        final VirtualKeyDataStore dataStore = this.virtualKeyDataStoreFactory.getRemoteStore();

        // Whatever value the store emits is discarded and replaced by SUCCESSFUL, so SUCCESSFUL
        // only means the store's Single succeeded. A failure arrives as an error rather than as a
        // different result.
        return Single.just(dataStore)
                .flatMap(store -> store.revokeVirtualKey(request))
                .map(result -> VirtualKeyRevocationResult.SUCCESSFUL);
    }

    private Function<Throwable, SingleSource<? extends List<VirtualKeyEntity>>> handleSingleNetworkConnectionException() {
        return throwable -> {
            // Every error is passed to Plop.w before the type check, including errors that are
            // then re-emitted.
            Plop.w(throwable);
            if (throwable instanceof NetworkConnectionException) {
                // firstOrError turns the local stream into a Single holding its first list. If
                // that stream completes without emitting, the Single fails with
                // NoSuchElementException.
                return virtualKeyDataStoreFactory.getLocalStore().observeVirtualKeys().firstOrError();
            }

            return Single.error(throwable);
        };
    }

    private Function<Throwable, Publisher<? extends List<VirtualKeyEntity>>> handleFlowableNetworkConnectionException() {
        return throwable -> {
            Plop.w(throwable);
            if (throwable instanceof NetworkConnectionException) {
                // Returns the local stream itself, so the subscriber keeps receiving later local
                // emissions after the switch.
                return virtualKeyDataStoreFactory.getLocalStore().observeVirtualKeys();
            }

            return Flowable.error(throwable);
        };
    }

    /**
     * Falls back to the local lookup of the given id; unlike the other handlers, this one does not
     * log.
     */
    private Function<Throwable, SingleSource<? extends List<VirtualKeyEntity>>> handleNetworkConnectionException(String id) {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return virtualKeyDataStoreFactory.getLocalStore().findVirtualKeys(id);
            }

            return Single.error(throwable);
        };
    }

    // ------------ Make Parcelable ------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is data source, entity mapper, private mapper, which matches the reads
        // in the Parcel constructor. Changing either side alone breaks reading.
        dest.writeParcelable(this.virtualKeyDataStoreFactory, flags);
        dest.writeParcelable(this.virtualKeyEntityDataMapper, flags);
        dest.writeParcelable(this.virtualKeyPrivateDataMapper, flags);
    }

    protected VirtualKeyDataRepository(Parcel in) {
        this.virtualKeyDataStoreFactory = in.readParcelable(VirtualKeyDataSource.class.getClassLoader());
        this.virtualKeyEntityDataMapper = in.readParcelable(VirtualKeyEntityDataMapper.class.getClassLoader());
        this.virtualKeyPrivateDataMapper = in.readParcelable(VirtualKeyPrivateDataMapper.class.getClassLoader());
    }

    public static final Parcelable.Creator<VirtualKeyDataRepository> CREATOR = new Parcelable.Creator<VirtualKeyDataRepository>() {
        @Override
        public VirtualKeyDataRepository createFromParcel(Parcel source) {
            return new VirtualKeyDataRepository(source);
        }

        @Override
        public VirtualKeyDataRepository[] newArray(int size) {
            return new VirtualKeyDataRepository[size];
        }
    };
}
