package com.solraria.kaas.core.repository.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VirtualKeyProvider implements Parcelable {

    private final RestApi restApi;

    @Inject
    public VirtualKeyProvider(RestApi restApi) {
        this.restApi = restApi;
    }

    /**
     * Each call returns a new RestRepository bound to the same REST client.
     */
    public final RtcSyncSource createRestRepository() {
        return new RtcSyncRemoteSource(restApi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the REST client is parcelled; the Parcel constructor must read exactly this one
        // value.
        dest.writeParcelable(this.restApi, flags);
    }

    protected VirtualKeyProvider(Parcel in) {
        this.restApi = in.readParcelable(RestApi.class.getClassLoader());
    }

    public static final Parcelable.Creator<VirtualKeyProvider> CREATOR = new Parcelable.Creator<VirtualKeyProvider>() {
        @Override
        public VirtualKeyProvider createFromParcel(Parcel source) {
            return new VirtualKeyProvider(source);
        }

        @Override
        public VirtualKeyProvider[] newArray(int size) {
            return new VirtualKeyProvider[size];
        }
    };
}
