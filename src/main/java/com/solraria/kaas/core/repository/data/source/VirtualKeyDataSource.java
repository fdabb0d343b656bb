/*
 * Holds the shared VirtualKeyCache and RestApi and builds two VirtualKeyDataStore variants over
 * them: a combined server-plus-cache store and a cache-only store. Each getter returns a new store
 * object, but all of them wrap the same cache instance, so writes through one are visible to reads
 * through the other. The class is also Parcelable, carrying both dependencies.
 */
package com.solraria.kaas.core.repository.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VirtualKeyDataSource implements Parcelable {

    private final VirtualKeyCache cacheRepository;
    private final RestApi restApi;

    @Inject
    public VirtualKeyDataSource(VirtualKeyCache cacheRepository, RestApi restApi) {
        this.cacheRepository = cacheRepository;
        this.restApi = restApi;
    }

    public VirtualKeyDataStore getRemoteStore() {
        return new CombinedVirtualKeyRepository(restApi, cacheRepository);
    }

    public VirtualKeyDataStore getLocalStore() {
        return new CacheOnlyVirtualKeyRepository(cacheRepository);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The cache is written first and the REST client second, and the Parcel constructor reads
        // them in that same order. Swapping either side would read each value back as the wrong
        // type.
        dest.writeParcelable(this.cacheRepository, flags);
        dest.writeParcelable(this.restApi, flags);
    }

    protected VirtualKeyDataSource(Parcel in) {
        this.cacheRepository = in.readParcelable(VirtualKeyCache.class.getClassLoader());
        this.restApi = in.readParcelable(RestApi.class.getClassLoader());
    }

    public static final Parcelable.Creator<VirtualKeyDataSource> CREATOR = new Parcelable.Creator<VirtualKeyDataSource>() {
        @Override
        public VirtualKeyDataSource createFromParcel(Parcel source) {
            return new VirtualKeyDataSource(source);
        }

        @Override
        public VirtualKeyDataSource[] newArray(int size) {
            return new VirtualKeyDataSource[size];
        }
    };
}
