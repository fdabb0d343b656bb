/*
 * Keeps the REST API, command cache and mapper that Dagger injects into this @Singleton-scoped
 * holder, and builds senders from them on demand. It is also Parcelable: writeToParcel writes
 * restApi, cache and mapper in that order, and the Parcel constructor reads them back in the same
 * order, so the two must always change together.
 */
package com.solraria.kaas.core.repository.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides ECU command sender implementation
 */
@Singleton
public class EcuCommandSenderProvider implements Parcelable {

        /**
         * REST API instance
         */
        private final RestApi restApi;
        /**
         * Command cache
         */
        private final EcuCommandCache cache;
        /**
         * Entity to private data mapper
         */
        private final EcuCommandPrivateDataMapper mapper;

        /**
         * Provides ECU command sender implementation
         * @param restApi REST API instance
         * @param cache Command cache
         * @param mapper Entity to private data mapper
         */
        @Inject
        public EcuCommandSenderProvider(final RestApi restApi,
                final EcuCommandCache cache,
                final EcuCommandPrivateDataMapper mapper) {
                this.restApi = restApi;
                this.cache = cache;
                this.mapper = mapper;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(this.restApi, flags);
                dest.writeParcelable(this.cache, flags);
                dest.writeParcelable(this.mapper, flags);
        }

        /**
         * The read order must mirror writeToParcel, and each value is loaded with its own type's
         * class loader.
         */
        protected EcuCommandSenderProvider(Parcel in) {
                this.restApi = in.readParcelable(RestApi.class.getClassLoader());
                this.cache = in.readParcelable(EcuCommandCache.class.getClassLoader());
                this.mapper = in.readParcelable(EcuCommandPrivateDataMapper.class.getClassLoader());
        }

        /**
         * Creates {@link EcuCommandSender} from current data.
         * @return ECU command sender instance
         */
        public final EcuCommandSender getStore() {
                // Each call returns a new sender, but all of them use this provider's cache
                // object, so commands stored by one are visible to the others, and clearCache on
                // any one of them empties the cache for all.
                return new EcuCommandSenderImpl(this.restApi, this.cache, this.mapper);
        }

        @Override
        public int describeContents() {
                // Returning 0 flags no special contents, such as file descriptors.
                return 0;
        }

        /**
         * Android looks up this static CREATOR field to rebuild the class, and createFromParcel
         * hands the Parcel to the protected constructor.
         */
        public static final Parcelable.Creator<EcuCommandSenderProvider> CREATOR = new Parcelable.Creator<EcuCommandSenderProvider>() {
                @Override
                public EcuCommandSenderProvider createFromParcel(Parcel source) {
                        return new EcuCommandSenderProvider(source);
                }

                @Override
                public EcuCommandSenderProvider[] newArray(int size) {
                        // Only allocates an empty array of the requested size for the Parcel
                        // framework.
                        return new EcuCommandSenderProvider[size];
                }
        };
}
