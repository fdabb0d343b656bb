package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.entity.SharedDeviceDetails;

import org.joda.time.DateTime;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Converts the network model of shared device details into the entity model.
 */
@Singleton
public class SharedDeviceDetailsMapper implements Parcelable {

    /**
     * Returns null for null input. Otherwise every scalar field is copied, and each date is copied
     * only when present, so a date missing in the response keeps the entity's default.
     */
    public static com.solraria.kaas.core.repository.entity.VirtualKeyEntity toEntity(SharedDeviceDetails details) {
        com.solraria.kaas.core.repository.entity.VirtualKeyEntity entity = null;
        if (details != null) {
            entity = new com.solraria.kaas.core.repository.entity.VirtualKeyEntity();
            entity.setId(details.getId());
            entity.setClientDeviceActionsAllowed(details.getClientDeviceActionsAllowed());
            entity.setClientDeviceNumberOfActionsAllowed(details.getClientDeviceNumberOfActionsAllowed());
            entity.setBluetoothName(details.getBluetoothName());
            entity.setEcuMessageVersion(details.getEcuMessageVersion());
            entity.setClientDevicePublicKeyOnline(details.isClientDevicePublicKeyOnlineFlag());
            entity.setSerialNumber(details.getSerialNumber());
            entity.setSharedDeviceId(details.getSharedDeviceId());
            entity.setSharedDeviceModuleType(details.getSharedDeviceModuleType());
            entity.setSharedDevicePublicKey(details.getSharedDevicePublicKey());
            DateTime dateTime = details.getValidityEndDate();
            if (dateTime != null) {
                // Joda to java.util.Date keeps the instant in milliseconds and drops the time
                // zone.
                Date date = dateTime.toDate();
                entity.setValidityEndDate(date);
            }

            dateTime = details.getValidityStartDate();
            if (dateTime != null) {
                Date date = dateTime.toDate();
                entity.setValidityStartDate(date);
            }

            dateTime = details.getIntervalEndDate();
            if (dateTime != null) {
                Date date = dateTime.toDate();
                entity.setIntervalEndDate(date);
            }

            dateTime = details.getIntervalStartDate();
            if (dateTime != null) {
                Date date = dateTime.toDate();
                entity.setIntervalStartDate(date);
            }

            entity.setSignatureMiddleware(details.getSignatureMiddleware());
            entity.setVkVersion(details.getVersion());
            entity.setDeviceFilterKey(details.getDeviceFilterKey());
            entity.setServiceUuid(details.getServiceUuid());
        }

        return entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing because the mapper holds no state; createFromParcel therefore reads nothing
     * and just builds a new instance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Inject
    public SharedDeviceDetailsMapper() {
    }

    /**
     * The byte argument only tells this constructor apart from the injected one; its value is
     * ignored.
     */
    protected SharedDeviceDetailsMapper(byte b) {
    }

    public static final Creator<SharedDeviceDetailsMapper> CREATOR = new Creator<SharedDeviceDetailsMapper>() {
        @Override
        public SharedDeviceDetailsMapper createFromParcel(Parcel source) {
            return new SharedDeviceDetailsMapper((byte) 0);
        }

        @Override
        public SharedDeviceDetailsMapper[] newArray(int size) {
            return new SharedDeviceDetailsMapper[size];
        }
    };
}
