/*
 * Converts EcuCommandPrivate objects into SharedDeviceCommand entities by copying the shared
 * device id and the encoded command. The collection overload runs each element through the
 * single-item transform. The mapper holds no fields, so one injected singleton can serve every
 * caller. Its Parcelable support carries no data.
 */
package com.solraria.kaas.core.repository.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.entity.SharedDeviceCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuCommandPrivateDataMapper implements Parcelable {

    @Inject
    public EcuCommandPrivateDataMapper() {
    }

    /**
     * Transform a {@link EcuCommandPrivate} into an {@link SharedDeviceCommand}.
     */
    public SharedDeviceCommand transform(final EcuCommandPrivate ecuCommandPrivate) {
        // A null input gives a null result instead of an exception, and the collection overload
        // relies on this to skip entries.
        SharedDeviceCommand ecuCommand = null;
        if (ecuCommandPrivate != null) {
            ecuCommand = new SharedDeviceCommand();
            ecuCommand.setSharedDeviceId(ecuCommandPrivate.getSharedDeviceId());
            ecuCommand.setEncodedCommand(ecuCommandPrivate.getEncodedCommand());
        }

        return ecuCommand;
    }

    /**
     * Transform a Collection of {@link EcuCommandPrivate} into a List of {@link SharedDeviceCommand}.
     */
    public List<SharedDeviceCommand> transform(final Collection<EcuCommandPrivate> ecuCommandCollection) {
        final List<SharedDeviceCommand> ecuCommandList = new ArrayList<>();
        // A null collection throws NullPointerException here, and null elements are dropped, so
        // three inputs with one null give a two-element list.
        for (final EcuCommandPrivate ecuCommandPrivate : ecuCommandCollection) {
            final SharedDeviceCommand ecuCommand = transform(ecuCommandPrivate);
            if (ecuCommand != null) {
                ecuCommandList.add(ecuCommand);
            }
        }

        return ecuCommandList;
    }

    /*
        Parcelable
     */

    protected EcuCommandPrivateDataMapper(Parcel in) {
    }

    /**
     * With nothing written to the parcel, createFromParcel builds a fresh mapper without reading
     * anything.
     */
    public static final Creator<EcuCommandPrivateDataMapper> CREATOR = new Creator<EcuCommandPrivateDataMapper>() {
        @Override
        public EcuCommandPrivateDataMapper createFromParcel(Parcel in) {
            return new EcuCommandPrivateDataMapper(in);
        }

        @Override
        public EcuCommandPrivateDataMapper[] newArray(int size) {
            return new EcuCommandPrivateDataMapper[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
