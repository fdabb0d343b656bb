/*
 * Fetches an RtcSync result for a request through a source created by RtcSyncSourceProvider and
 * returns it unmapped as RtcSyncPrivate. The provider is the only field, and it is the only thing
 * written to and read back from an Android Parcel.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.data.source.RtcSyncSource;
import com.solraria.kaas.core.repository.data.source.RtcSyncSourceProvider;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RtcSyncDataRepository implements RtcSyncRepository {

    private final RtcSyncSourceProvider rtcSyncDataStoreFactory;

    @Inject
    public RtcSyncDataRepository(RtcSyncSourceProvider rtcSyncDataStoreFactory) {
        this.rtcSyncDataStoreFactory = rtcSyncDataStoreFactory;
    }

    @Override
    public Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request) {
        // A new source is created on each call, when the method runs rather than at subscription,
        // so exceptions from createRtcSyncSource() reach the caller synchronously. Errors from
        // fetchRtcSync travel in the Single with no fallback.
        final RtcSyncSource rtcSyncDataStore = this.rtcSyncDataStoreFactory.createRtcSyncSource();
        return rtcSyncDataStore.fetchRtcSync(request);
    }

    // ------------ Make Parcelable ------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.rtcSyncDataStoreFactory, flags);
    }

    /**
     * Reads back the one provider that writeToParcel stores, using that class's loader so the
     * parcelable class can be resolved.
     */
    protected RtcSyncDataRepository(Parcel in) {
        this.rtcSyncDataStoreFactory = in.readParcelable(RtcSyncSourceProvider.class.getClassLoader());
    }

    public static final Parcelable.Creator<RtcSyncDataRepository> CREATOR = new Parcelable.Creator<RtcSyncDataRepository>() {
        @Override
        public RtcSyncDataRepository createFromParcel(Parcel source) {
            return new RtcSyncDataRepository(source);
        }

        @Override
        public RtcSyncDataRepository[] newArray(int size) {
            return new RtcSyncDataRepository[size];
        }
    };
}
