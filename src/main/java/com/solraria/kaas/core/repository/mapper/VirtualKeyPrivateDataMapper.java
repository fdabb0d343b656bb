/*
 * Converts VirtualKeyPrivate objects into VirtualKeyEntity beans for storage, the reverse of
 * VirtualKeyEntityDataMapper. toVirtualKeyEntities walks the input collection, skips null elements
 * and fills one new entity per key. Along the way it turns the module type into its string form,
 * Joda DateTime values into java.util.Date, and a missing slot id into -1. Only a list conversion
 * is offered, and the mapper holds no state, so its Parcelable support writes and reads nothing.
 */
package com.solraria.kaas.core.repository.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class that maps {@link VirtualKeyPrivate} objects to {@link VirtualKeyEntity} objects.
 */
@Singleton
public class VirtualKeyPrivateDataMapper implements Parcelable {
    /**
     * Constructor for code injection.
     */
    @Inject
    public VirtualKeyPrivateDataMapper() {
    }

    /**
     * Converts a {@link VirtualKeyPrivate} api virtualKey objects list into a
     * {@link VirtualKeyEntity} object list.
     *
     * @param pApiVirtualKeys api virtualKey objects list to convert.
     * @return Converted to virtualKey list.
     */
    public List<VirtualKeyEntity> toVirtualKeyEntities(final Collection<VirtualKeyPrivate> pApiVirtualKeys) {
        // Returns an empty list for an empty collection. A null collection throws
        // NullPointerException at the for-each, and output order follows the input's iteration
        // order.
        final List<VirtualKeyEntity> virtualKeys = new ArrayList<VirtualKeyEntity>();

        for (final VirtualKeyPrivate apiVirtualKey : pApiVirtualKeys) {
            VirtualKeyEntity virtualKey = null;

            // A null element leaves virtualKey null, and the check after this block uses that to
            // skip it, so the result can be shorter than the input.
            if (apiVirtualKey != null) {
                virtualKey = new VirtualKeyEntity();
                virtualKey.setId(apiVirtualKey.getId());
                virtualKey.setClientDeviceActionsAllowed(apiVirtualKey
                        .getClientDeviceActionsAllowed());
                virtualKey
                        .setClientDeviceNumberOfActionsAllowed(apiVirtualKey
                                .getClientDeviceNumberOfActionsAllowed());
                virtualKey.setBluetoothName(apiVirtualKey.getBluetoothName());
                virtualKey.setEcuMessageVersion(apiVirtualKey.getEcuMessageVersion());
                virtualKey.setClientDevicePublicKeyOnline(apiVirtualKey
                        .isFlagClientDevicePublicKeyOnline());
                virtualKey.setSerialNumber(apiVirtualKey.getSerialNumber());
                virtualKey.setSharedDeviceId(apiVirtualKey.getSharedDeviceId());
                // The module type must be non-null, since toString is called on it; a null one
                // throws NullPointerException and stops the conversion of the whole collection.
                virtualKey.setSharedDeviceModuleType(apiVirtualKey.getSharedDeviceModuleType()
                        .toString());
                virtualKey.setSharedDevicePublicKey(apiVirtualKey.getSharedDevicePublicKey());
                // toDate keeps the millisecond instant but not the DateTime's time zone. A null
                // date is skipped, so the matching entity field stays null.
                if (apiVirtualKey.getValidityEndDate() != null) {
                    virtualKey.setValidityEndDate(apiVirtualKey.getValidityEndDate().toDate());
                }
                if (apiVirtualKey.getValidityStartDate() != null) {
                    virtualKey.setValidityStartDate(apiVirtualKey.getValidityStartDate().toDate());
                }
                if (apiVirtualKey.getIntervalEndDate() != null) {
                    virtualKey.setIntervalEndDate(apiVirtualKey.getIntervalEndDate().toDate());
                }
                if (apiVirtualKey.getIntervalStartDate() != null) {
                    virtualKey.setIntervalStartDate(apiVirtualKey.getIntervalStartDate().toDate());
                }
                virtualKey.setSignatureMiddleware(apiVirtualKey.getSignatureMiddleware());
                // getVirtualKeyVersion feeds the entity's setVkVersion, which stores the value in
                // the entity's virtualKeyVersion field.
                virtualKey.setVkVersion(apiVirtualKey.getVirtualKeyVersion());
                // For example, a key with slot 3 stores 3 and a key with no slot stores -1, so
                // entities built here never hold a null slot id.
                if (apiVirtualKey.getSlotId() != null) {
                    virtualKey.setSlotId(apiVirtualKey.getSlotId());
                } else {
                    // -1 marks a key without a slot.
                    virtualKey.setSlotId(-1);
                }
                virtualKey.setServiceUuid(apiVirtualKey.getServiceUUID());
                virtualKey.setDeviceFilterKey(apiVirtualKey.getDeviceFilterKey());
            }
            if (virtualKey != null) {
                virtualKeys.add(virtualKey);
            }
        }
        return virtualKeys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel pDest, final int pFlags) {
        // Nothing special to do.
    }

    /**
     * Constructor used by {@link #CREATOR}; no state is read from the parcel.
     */
    protected VirtualKeyPrivateDataMapper(final byte pUnused) {
        // Nothing special to do.
    }

    /**
     * Parcelable creation.
     */
    public static final Parcelable.Creator<VirtualKeyPrivateDataMapper> CREATOR =
            new Parcelable.Creator<VirtualKeyPrivateDataMapper>() {
                @Override
                public VirtualKeyPrivateDataMapper createFromParcel(final Parcel pIn) {
                    // Builds a new mapper without reading the parcel, which matches writeToParcel
                    // writing nothing.
                    return new VirtualKeyPrivateDataMapper((byte) 0);
                }

                @Override
                public VirtualKeyPrivateDataMapper[] newArray(final int pSize) {
                    return new VirtualKeyPrivateDataMapper[pSize];
                }
            };
}
