package com.solraria.kaas.core.repository.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * ECU message data holder.
 * Holds all the data the sources needs for providing valid data.
 */
@Singleton
public class EcuMessageDataHolder implements Parcelable {

        /**
         * Cache instance
         */
        private final EcuMessageCache cache;
        /**
         * REST API instance
         */
        private final RestApi restApi;

        /**
         * ECU message data holder constructor.
         * @param cache Cache instance
         * @param restApi REST API instance
         */
        @Inject
        public EcuMessageDataHolder(final EcuMessageCache cache, final RestApi restApi) {
                // Both sources created by this holder share this one cache instance.
                this.cache = cache;
                // Both fields are final and set only here or in the Parcel constructor, so every
                // source from this holder uses the same pair.
                this.restApi = restApi;
        }

        /**
         * Creates {@link RemoteEcuMessageSource} from given data.
         * @return ECU message repository instance
         */
        public final EcuMessageSource repository() {
                // New repository per call; ReplayingShare state is not shared between calls.
                return new RemoteEcuMessageSource(this.restApi, this.cache);
        }

        /**
         * Creates {@link EcuMessageSource} backed only by local data.
         * @return Local ECU message source instance
         */
        public EcuMessageSource localSource() {
                // Serves only cached data and never calls the backend.
                return new LocalEcuMessageSource(this.cache);
        }

        /**
         * Zero, because neither written value is flagged as carrying file descriptors.
         */
        @Override
        public int describeContents() {
                return 0;
        }

        /**
         * Order must match the Parcel constructor: cache, then REST API.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
                // Each value is written with its class name, so reading needs a loader able to
                // resolve the concrete class.
                dest.writeParcelable(this.cache, flags);
                dest.writeParcelable(this.restApi, flags);
        }

        /**
         * Restores fields in the write order; a mismatch would assign the wrong types.
         */
        protected EcuMessageDataHolder(Parcel in) {
                // A value written as null reads back as null, and later calls see that null.
                this.cache = in.readParcelable(EcuMessageCache.class.getClassLoader());
                this.restApi = in.readParcelable(RestApi.class.getClassLoader());
        }

        /**
         * Required by Android to rebuild the holder from a Parcel.
         */
        public static final Parcelable.Creator<EcuMessageDataHolder> CREATOR = new Parcelable.Creator<EcuMessageDataHolder>() {
                @Override
                public EcuMessageDataHolder createFromParcel(Parcel source) {
                        // Unparcelling builds a new holder, separate from the injected singleton,
                        // though the restored fields may be equal.
                        return new EcuMessageDataHolder(source);
                }

                @Override
                public EcuMessageDataHolder[] newArray(int size) {
                        // Only allocates the array. Its slots start as null.
                        return new EcuMessageDataHolder[size];
                }
        };
}
