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
public class VirtualKeyToCommandMapper implements Parcelable {
    /**
     * Constructor for code injection.
     */
    @Inject
    public VirtualKeyToCommandMapper() {
    }

    /**
     * Converts a {@link VirtualKeyPrivate} api virtualKey objects list into a
     * {@link VirtualKeyEntity} object list.
     *
     * @param pApiVirtualKeys api virtualKey objects list to convert.
     * @return Converted to virtualKey list.
     */
    public List<VirtualKeyEntity> toCommands(final Collection<VirtualKeyPrivate> pApiVirtualKeys) {
        // A null collection throws at the loop below; null elements are skipped, so output size
        // can be smaller than input.
        final List<VirtualKeyEntity> virtualKeys = new ArrayList<VirtualKeyEntity>();

        for (final VirtualKeyPrivate ecuMessage : pApiVirtualKeys) {
            VirtualKeyEntity virtualKey = null;

            if (ecuMessage != null) {
                virtualKey = new VirtualKeyEntity();
                virtualKey.setId(ecuMessage.getId());
                virtualKey.setClientDeviceActionsAllowed(ecuMessage
                        .getClientDeviceActionsAllowed());
                virtualKey
                        .setClientDeviceNumberOfActionsAllowed(ecuMessage
                                .getClientDeviceNumberOfActionsAllowed());
                virtualKey.setBluetoothName(ecuMessage.getBluetoothName());
                virtualKey.setEcuMessageVersion(ecuMessage.getEcuMessageVersion());
                virtualKey.setClientDevicePublicKeyOnline(ecuMessage
                        .isFlagClientDevicePublicKeyOnline());
                virtualKey.setSerialNumber(ecuMessage.getSerialNumber());
                virtualKey.setSharedDeviceId(ecuMessage.getSharedDeviceId());
                // Throws NullPointerException if the module type is null, aborting the whole list
                // rather than skipping that key.
                virtualKey.setSharedDeviceModuleType(ecuMessage.getSharedDeviceModuleType()
                        .toString());
                virtualKey.setSharedDevicePublicKey(ecuMessage.getSharedDevicePublicKey());
                // Each date is converted only when present, so absent dates stay null on the
                // entity instead of failing in toDate.
                if (ecuMessage.getValidityEndDate() != null) {
                    virtualKey.setValidityEndDate(ecuMessage.getValidityEndDate().toDate());
                }
                if (ecuMessage.getValidityStartDate() != null) {
                    virtualKey.setValidityStartDate(ecuMessage.getValidityStartDate().toDate());
                }
                if (ecuMessage.getIntervalEndDate() != null) {
                    virtualKey.setIntervalEndDate(ecuMessage.getIntervalEndDate().toDate());
                }
                if (ecuMessage.getIntervalStartDate() != null) {
                    virtualKey.setIntervalStartDate(ecuMessage.getIntervalStartDate().toDate());
                }
                virtualKey.setSignatureMiddleware(ecuMessage.getSignatureMiddleware());
                virtualKey.setVkVersion(ecuMessage.getVirtualKeyVersion());
                // Null slot is turned into -1 here, so after a round trip through the reverse
                // mapper the key reports slot -1, not null.
                if (ecuMessage.getSlotId() != null) {
                    virtualKey.setSlotId(ecuMessage.getSlotId());
                } else {
                    // -1 marks a key without a slot.
                    virtualKey.setSlotId(-1);
                }
                virtualKey.setServiceUuid(ecuMessage.getServiceUUID());
                virtualKey.setDeviceFilterKey(ecuMessage.getDeviceFilterKey());
            }
            // Only a null input element leaves this null, so the check drops exactly those
            // elements.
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
    protected VirtualKeyToCommandMapper(final byte pUnused) {
        // Nothing special to do.
    }

    /**
     * Parcelable creation.
     */
    public static final Parcelable.Creator<VirtualKeyToCommandMapper> CREATOR =
            new Parcelable.Creator<VirtualKeyToCommandMapper>() {
                @Override
                public VirtualKeyToCommandMapper createFromParcel(final Parcel pIn) {
                    return new VirtualKeyToCommandMapper((byte) 0);
                }

                @Override
                public VirtualKeyToCommandMapper[] newArray(final int pSize) {
                    return new VirtualKeyToCommandMapper[pSize];
                }
            };
}
