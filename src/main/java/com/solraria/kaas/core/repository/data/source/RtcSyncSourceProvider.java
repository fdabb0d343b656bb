/*
 * Singleton factory for RtcSyncSource objects that also implements Parcelable so it can travel
 * inside a Parcel. Its only state is the injected RestApi, which is written to and restored from
 * the Parcel as a Parcelable.
 */
package com.solraria.kaas.core.repository.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RtcSyncSourceProvider implements Parcelable {

    private final RestApi restApi;

    @Inject
    public RtcSyncSourceProvider(RestApi restApi) {
        this.restApi = restApi;
    }

    /**
     * Each call returns a new RtcSyncRemoteSource bound to the same REST client.
     */
    public final RtcSyncSource createRtcSyncSource() {
        return new RtcSyncRemoteSource(restApi);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The protected Parcel constructor reads back exactly this one field. Both sides must stay
        // in the same order, and RestApi must be Parcelable for writeParcelable to accept it.
        dest.writeParcelable(this.restApi, flags);
    }

    protected RtcSyncSourceProvider(Parcel in) {
        this.restApi = in.readParcelable(RestApi.class.getClassLoader());
    }

    public static final Parcelable.Creator<RtcSyncSourceProvider> CREATOR = new Parcelable.Creator<RtcSyncSourceProvider>() {
        @Override
        public RtcSyncSourceProvider createFromParcel(Parcel source) {
            return new RtcSyncSourceProvider(source);
        }

        @Override
        public RtcSyncSourceProvider[] newArray(int size) {
            return new RtcSyncSourceProvider[size];
        }
    };
}
