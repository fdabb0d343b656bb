package com.solraria.kaas.core.repository.net.d;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.c.SharedDeviceDetails;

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
    public static com.solraria.kaas.core.repository.entity.setEncodedCommand toEntity(SharedDeviceDetails details) {
        com.solraria.kaas.core.repository.entity.setEncodedCommand entity = null;
        if (details != null) {
            entity = new com.solraria.kaas.core.repository.entity.setEncodedCommand();
            entity.setEncodedCommand(details.getId());
            entity.EcuCommandPrivate(details.getClientDeviceActionsAllowed());
            entity.getSharedDeviceId(details.getClientDeviceNumberOfActionsAllowed());
            entity.getEncodedCommand(details.getBluetoothName());
            entity.EcuCommandPrivate(details.getEcuMessageVersion());
            entity.setSharedDeviceId(details.isClientDevicePublicKeyOnlineFlag());
            entity.getEncodedCommand(details.getSerialNumber());
            entity.getSharedDeviceId(details.getSharedDeviceId());
            entity.getSerialNumber(details.getSharedDeviceModuleType());
            entity.setSharedDeviceId(details.getSharedDevicePublicKey());
            DateTime dateTime = details.getValidityEndDate();
            if (dateTime != null) {
                // Joda to java.util.Date keeps the instant in milliseconds and drops the time
                // zone.
                Date date = dateTime.toDate();
                entity.getSharedDeviceId(date);
            }

            dateTime = details.getValidityStartDate();
            if (dateTime != null) {
                Date date = dateTime.toDate();
                entity.getEncodedCommand(date);
            }

            dateTime = details.getIntervalEndDate();
            if (dateTime != null) {
                Date date = dateTime.toDate();
                entity.setEncodedCommand(date);
            }

            dateTime = details.getIntervalStartDate();
            if (dateTime != null) {
                Date date = dateTime.toDate();
                entity.setSharedDeviceId(date);
            }

            entity.EcuMessagePrivate(details.getSignatureMiddleware());
            entity.setSharedDeviceId(details.getVersion());
            entity.getId(details.getDeviceFilterKey());
            entity.setSerialNumber(details.getServiceUuid());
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
