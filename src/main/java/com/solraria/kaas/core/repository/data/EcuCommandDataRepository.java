/*
 * Sends groups of ECU commands and clears their cache through a sender obtained from
 * EcuCommandSenderProvider, and the repository can be written to and rebuilt from an Android
 * Parcel. The provider is the only state. Both operations look up the sender through getStore() at
 * call time, and the Parcel round trip carries just that provider.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.data.source.EcuCommandSender;
import com.solraria.kaas.core.repository.data.source.EcuCommandSenderProvider;

import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuCommandDataRepository implements EcuCommandRepository {

    private final EcuCommandSenderProvider ecuCommandDataStoreFactory;

    @Inject
    public EcuCommandDataRepository(EcuCommandSenderProvider ecuCommandDataStoreFactory) {
        this.ecuCommandDataStoreFactory = ecuCommandDataStoreFactory;
    }

    @Override
    public Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> commandGroup) {
        // The sender is resolved when this method runs, so a failure in getStore() is thrown to
        // the caller directly instead of arriving as an error of the returned Single.
        final EcuCommandSender commandDataStore = this.ecuCommandDataStoreFactory.getStore();
        return commandDataStore.sendCommands(commandGroup);
    }

    @Override
    public void evictAll() {
        ecuCommandDataStoreFactory.getStore().clearCache();
    }

    // ------------ Make Parcelable ------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back exactly this one parcelable, so any field added here
        // must be written and read in the same order.
        dest.writeParcelable(this.ecuCommandDataStoreFactory, flags);
    }

    protected EcuCommandDataRepository(Parcel in) {
        this.ecuCommandDataStoreFactory = in.readParcelable(EcuCommandSenderProvider.class.getClassLoader());
    }

    public static final Parcelable.Creator<EcuCommandDataRepository> CREATOR = new Parcelable.Creator<EcuCommandDataRepository>() {
        @Override
        public EcuCommandDataRepository createFromParcel(Parcel source) {
            return new EcuCommandDataRepository(source);
        }

        @Override
        public EcuCommandDataRepository[] newArray(int size) {
            return new EcuCommandDataRepository[size];
        }
    };
}
