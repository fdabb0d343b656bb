package com.solraria.kaas.core.repository.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class that maps {@link SharedDeviceRecord} objects to {@link EcuMessagePrivate} objects.
 */
@Singleton
public class EcuMessageMapper implements Parcelable {
    /**
     * Constructor for code injection.
     */
    @Inject
    public EcuMessageMapper() {
    }

    /**
     * Converts a {@link SharedDeviceRecord} record object into a {@link EcuMessagePrivate} object.
     *
     * @param pRecord Record to convert.
     * @return Converted api message.
     */
    public static EcuMessagePrivate toEcuMessage(final SharedDeviceRecord pRecord) {
        // Returns null for a null record instead of throwing, so callers that pass one must check
        // the result.
        EcuMessagePrivate ecuMessage = null;

        if (pRecord != null) {
            ecuMessage = new EcuMessagePrivate();
            ecuMessage.setId(pRecord.getId());
            ecuMessage.setSharedDeviceId(pRecord.getSharedDeviceId());
            ecuMessage.setSerialNumber(pRecord.getSerialNumber());
            ecuMessage.setEncodedMessage(pRecord.getEncodedMessage());
        }

        return ecuMessage;
    }

    /**
     * Converts a {@link SharedDeviceRecord} record object list into a {@link EcuMessagePrivate}
     * object list.
     *
     * @param pRecords Record list to convert.
     * @return Converted api messages list.
     */
    public List<EcuMessagePrivate> toEcuMessages(final Collection<SharedDeviceRecord> pRecords) {
        // A null collection throws NullPointerException at the loop; null elements are skipped, so
        // the result can be shorter than the input.
        final List<EcuMessagePrivate> apiMessages = new ArrayList<EcuMessagePrivate>();

        for (final SharedDeviceRecord record : pRecords) {
            // Order of the input iteration is kept in the output list.
            EcuMessagePrivate ecuMessage = toEcuMessage(record);
            if (ecuMessage != null) {
                apiMessages.add(ecuMessage);
            }
        }

        return apiMessages;
    }

    @Override
    public int describeContents() {
        // The mapper has no state, so nothing is written and the Parcelable contract is met
        // trivially.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel pDest, final int pFlags) {
        // Nothing special to do.
    }

    /**
     * Constructor used by {@link #CREATOR}; no state is read from the parcel.
     */
    protected EcuMessageMapper(final byte pUnused) {
        // Nothing special to do.
    }

    /**
     * Parcelable creation.
     */
    public static final Parcelable.Creator<EcuMessageMapper> CREATOR =
            new Parcelable.Creator<EcuMessageMapper>() {
                @Override
                public EcuMessageMapper createFromParcel(final Parcel pIn) {
                    // The byte argument only separates this constructor from the injected one; the
                    // parcel is not read.
                    return new EcuMessageMapper((byte) 0);
                }

                @Override
                public EcuMessageMapper[] newArray(final int pSize) {
                    return new EcuMessageMapper[pSize];
                }
            };
}
