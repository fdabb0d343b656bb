package com.solraria.kaas.core.repository.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * ECU command data holder.
 * Holds all the data the sources needs for providing valid data.
 */
@Singleton
public class EcuCommandDataHolder implements Parcelable {

        /**
         * Cache instance
         */
        private final EcuMessageCache cache;
        /**
         * REST API instance
         */
        private final RestApi restApi;

        /**
         * ECU command data holder constructor.
         * @param cache Cache instance
         * @param restApi REST API instance
         */
        @Inject
        public EcuCommandDataHolder(final EcuMessageCache cache, final RestApi restApi) {
                // Both sources created by this holder share this one cache instance.
                this.cache = cache;
                this.restApi = restApi;
        }

        /**
         * Creates {@link EcuCommandRepository} from given data.
         * @return ECU command repository instance
         */
        public final EcuCommandSource repository() {
                // New repository per call; ReplayingShare state is not shared between calls.
                return new EcuCommandRepository(this.restApi, this.cache);
        }

        /**
         * Creates {@link EcuCommandSource} backed only by local data.
         * @return Local ECU command source instance
         */
        public EcuCommandSource localSource() {
                // Serves only cached data and never calls the backend.
                return new LocalEcuCommandSource(this.cache);
        }

        @Override
        public int describeContents() {
                return 0;
        }

        /**
         * Order must match the Parcel constructor: cache, then REST API.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(this.cache, flags);
                dest.writeParcelable(this.restApi, flags);
        }

        /**
         * Restores fields in the write order; a mismatch would assign the wrong types.
         */
        protected EcuCommandDataHolder(Parcel in) {
                this.cache = in.readParcelable(EcuMessageCache.class.getClassLoader());
                this.restApi = in.readParcelable(RestApi.class.getClassLoader());
        }

        /**
         * Required by Android to rebuild the holder from a Parcel.
         */
        public static final Parcelable.Creator<EcuCommandDataHolder> CREATOR = new Parcelable.Creator<EcuCommandDataHolder>() {
                @Override
                public EcuCommandDataHolder createFromParcel(Parcel source) {
                        return new EcuCommandDataHolder(source);
                }

                @Override
                public EcuCommandDataHolder[] newArray(int size) {
                        return new EcuCommandDataHolder[size];
                }
        };
}
