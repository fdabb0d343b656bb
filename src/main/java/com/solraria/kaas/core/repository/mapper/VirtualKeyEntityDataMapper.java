/*
 * Converts stored VirtualKeyEntity beans into VirtualKeyPrivate objects, either one at a time or
 * as a collection; toVirtualKeys hands each element to toVirtualKey and drops null results. Most
 * fields are copied unchanged, but each of the four java.util.Date fields is wrapped in a Joda
 * DateTime only when it is present. The mapper holds no state, so its Parcelable support writes
 * and reads nothing.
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

import org.joda.time.DateTime;

/**
 * Class that maps {@link VirtualKeyEntity} objects to {@link VirtualKeyPrivate} objects.
 */
@Singleton
public class VirtualKeyEntityDataMapper implements Parcelable {

    /**
     * Constructor for code injection.
     */
    @Inject
    public VirtualKeyEntityDataMapper() {
    }

    /**
     * Returns null for a null entity. Otherwise it builds a new VirtualKeyPrivate and copies every
     * entity field into it, so a null element in toVirtualKeys becomes a skipped entry.
     */
    public VirtualKeyPrivate toVirtualKey(final VirtualKeyEntity pEntity) {
        VirtualKeyPrivate virtualKey = null;

        if (pEntity != null) {
            virtualKey = new VirtualKeyPrivate();
            virtualKey.setId(pEntity.getId());
            virtualKey.setClientDeviceActionsAllowed(pEntity
                    .getClientDeviceActionsAllowed());
            virtualKey
                    .setClientDeviceNumberOfActionsAllowed(pEntity
                            .getClientDeviceNumberOfActionsAllowed());
            virtualKey.setBluetoothName(pEntity.getBluetoothName());
            virtualKey.setEcuMessageVersion(pEntity.getEcuMessageVersion());
            virtualKey.setFlagClientDevicePublicKeyOnline(pEntity
                    .isClientDevicePublicKeyOnline());
            virtualKey.setSerialNumber(pEntity.getSerialNumber());
            virtualKey.setSharedDeviceId(pEntity.getSharedDeviceId());
            virtualKey.setSharedDeviceModuleType(pEntity.getSharedDeviceModuleType());
            virtualKey.setSharedDevicePublicKey(pEntity.getSharedDevicePublicKey());
            // A date is converted only when it is non-null, because Joda builds a DateTime for the
            // current instant from a null argument; a missing date leaves the matching
            // VirtualKeyPrivate field as construction left it.
            if (pEntity.getValidityEndDate() != null) {
                virtualKey.setValidityEndDate(new DateTime(pEntity.getValidityEndDate()));
            }
            if (pEntity.getValidityStartDate() != null) {
                virtualKey.setValidityStartDate(new DateTime(pEntity.getValidityStartDate()));
            }
            if (pEntity.getIntervalEndDate() != null) {
                virtualKey.setIntervalEndDate(new DateTime(pEntity.getIntervalEndDate()));
            }
            if (pEntity.getIntervalStartDate() != null) {
                virtualKey.setIntervalStartDate(new DateTime(pEntity.getIntervalStartDate()));
            }
            virtualKey.setSignatureMiddleware(pEntity.getSignatureMiddleware());
            // The entity's getVkVersion returns its virtualKeyVersion field, so this copies the
            // version even though the accessor names differ.
            virtualKey.setVirtualKeyVersion(pEntity.getVkVersion());
            // The slot id passes through as an Integer, null included. A -1 written by
            // VirtualKeyPrivateDataMapper for a key without a slot therefore comes back as -1, not
            // null.
            virtualKey.setSlotId(pEntity.getSlotId());
            virtualKey.setDeviceFilterKey(pEntity.getDeviceFilterKey());
            virtualKey.setServiceUUID(pEntity.getServiceUuid());
        }

        return virtualKey;
    }

    /**
     * Converts a {@link VirtualKeyEntity} object list into a {@link VirtualKeyPrivate} api
     * virtualKey objects list.
     *
     * @param pEntities virtualKey objects list to convert.
     * @return Converted to api virtualKey list.
     */
    public List<VirtualKeyPrivate> toVirtualKeys(final Collection<VirtualKeyEntity> pEntities) {
        // A new list is built on every call. Output order follows the collection's iteration
        // order, and a null collection throws NullPointerException at the loop.
        final List<VirtualKeyPrivate> virtualKeys = new ArrayList<VirtualKeyPrivate>();

        for (final VirtualKeyEntity entity : pEntities) {
            VirtualKeyPrivate virtualKey = toVirtualKey(entity);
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

    /**
     * Writes nothing because the mapper has no fields; createFromParcel reads nothing in turn, and
     * the two must stay matched if any state is added.
     */
    @Override
    public void writeToParcel(final Parcel pDest, final int pFlags) {
        // Nothing special to do.
    }

    /**
     * Constructor used by {@link #CREATOR}; no state is read from the parcel.
     */
    protected VirtualKeyEntityDataMapper(final byte pUnused) {
        // Nothing special to do.
    }

    /**
     * Parcelable creation.
     */
    public static final Parcelable.Creator<VirtualKeyEntityDataMapper> CREATOR =
            new Parcelable.Creator<VirtualKeyEntityDataMapper>() {
                @Override
                public VirtualKeyEntityDataMapper createFromParcel(final Parcel pIn) {
                    // Ignores the parcel and returns a new mapper, which is equivalent to the one
                    // written because neither holds any state.
                    return new VirtualKeyEntityDataMapper((byte) 0);
                }

                @Override
                public VirtualKeyEntityDataMapper[] newArray(final int pSize) {
                    return new VirtualKeyEntityDataMapper[pSize];
                }
            };

}
