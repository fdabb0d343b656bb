/*
 * The static toEntity copies a VirtualKeyJson from the network layer into a new VirtualKeyEntity
 * field by field, converting its four Joda DateTime dates into java.util.Date. The class holds no
 * state, so toEntity needs no instance. The @Inject no-argument constructor lets it be injected.
 * It is also Parcelable, but writeToParcel writes nothing and CREATOR rebuilds an empty instance,
 * so parceling carries no data.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.entity.VirtualKeyJson;

import org.joda.time.DateTime;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Converts the network model of a virtual key into the entity model.
 */
@Singleton
public class VirtualKeyJsonMapper implements Parcelable {

    /**
     * A null input gives a null result rather than an empty entity, so callers must check for
     * null.
     */
    public static com.solraria.kaas.core.repository.entity.VirtualKeyEntity toEntity(VirtualKeyJson virtualKey) {
        com.solraria.kaas.core.repository.entity.VirtualKeyEntity entity = null;
        if (virtualKey != null) {
            entity = new com.solraria.kaas.core.repository.entity.VirtualKeyEntity();
            entity.setId(virtualKey.getId());
            entity.setClientDeviceActionsAllowed(virtualKey.getClientDeviceActionsAllowed());
            entity.setClientDeviceNumberOfActionsAllowed(virtualKey.getClientDeviceNumberOfActionsAllowed());
            entity.setBluetoothName(virtualKey.getBluetoothName());
            entity.setEcuMessageVersion(virtualKey.getEcuMessageVersion());
            entity.setClientDevicePublicKeyOnline(virtualKey.isClientDevicePublicKeyOnlineFlag());
            entity.setSerialNumber(virtualKey.getSerialNumber());
            entity.setSharedDeviceId(virtualKey.getSharedDeviceId());
            entity.setSharedDeviceModuleType(virtualKey.getSharedDeviceModuleType());
            entity.setSharedDevicePublicKey(virtualKey.getSharedDevicePublicKey());
            // The same local variable is reused for all four dates. A setter is called only when
            // its date is present, so a missing date leaves that entity field untouched instead of
            // setting it to null.
            DateTime dateTime = virtualKey.getValidityEndDate();
            if (dateTime != null) {
                Date date = dateTime.toDate();
                entity.setValidityEndDate(date);
            }

            dateTime = virtualKey.getValidityStartDate();
            if (dateTime != null) {
                Date date = dateTime.toDate();
                entity.setValidityStartDate(date);
            }

            dateTime = virtualKey.getIntervalEndDate();
            if (dateTime != null) {
                Date date = dateTime.toDate();
                entity.setIntervalEndDate(date);
            }

            dateTime = virtualKey.getIntervalStartDate();
            if (dateTime != null) {
                Date date = dateTime.toDate();
                entity.setIntervalStartDate(date);
            }

            entity.setSignatureMiddleware(virtualKey.getSignatureMiddleware());
            // The JSON's own version goes into vkVersion, separately from the ECU message version
            // copied above.
            entity.setVkVersion(virtualKey.getVersion());
            entity.setDeviceFilterKey(virtualKey.getDeviceFilterKey());
            entity.setServiceUuid(virtualKey.getServiceUuid());
        }

        return entity;
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Inject
    public VirtualKeyJsonMapper() {
    }

    /**
     * The byte argument is ignored. It only gives CREATOR a constructor distinct from the
     * injectable one.
     */
    protected VirtualKeyJsonMapper(byte b) {
    }

    public static final Creator<VirtualKeyJsonMapper> CREATOR = new Creator<VirtualKeyJsonMapper>() {
        @Override
        public VirtualKeyJsonMapper createFromParcel(Parcel source) {
            // Reads nothing from the parcel, matching writeToParcel, which writes nothing.
            return new VirtualKeyJsonMapper((byte) 0);
        }

        @Override
        public VirtualKeyJsonMapper[] newArray(int size) {
            // The new array holds only nulls, as Parcelable array creation expects.
            return new VirtualKeyJsonMapper[size];
        }
    };
}
