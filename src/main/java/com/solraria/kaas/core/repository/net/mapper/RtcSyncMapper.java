/*
 * Builds an RtcSyncPrivate from a backend response: the response's ECU message JSON becomes a
 * record through EcuMessageJsonMapper.toEntity, that record becomes an EcuMessagePrivate through
 * EcuMessageMapper.toEcuMessage, and the result is wrapped. Both steps are static calls, so the
 * two injected mappers are only held and carried through a Parcel.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the RTC sync model from the backend response by way of the ECU message entity.
 */
@Singleton
public class RtcSyncMapper implements Parcelable {

    private final EcuMessageJsonMapper ecuMessageJsonMapper;

    private final com.solraria.kaas.core.repository.mapper.EcuMessageMapper entityMapper;

    /**
     * Gives null only for a null response; a response without an ECU message still yields a new
     * RtcSyncPrivate, wrapping whatever toEcuMessage returns for the null record that toEntity
     * gives back.
     */
    public RtcSyncPrivate getRtcSync(GetRtcSyncJsonResponse response) {
        RtcSyncPrivate rtcSync = null;
        if (response != null) {
            EcuMessagePrivate ecuMessage = com.solraria.kaas.core.repository.mapper.EcuMessageMapper.toEcuMessage(EcuMessageJsonMapper.toEntity(response.getEcuMessageJson()));
            rtcSync = new RtcSyncPrivate(ecuMessage);
        }

        return rtcSync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes the two mappers in this order; the Parcel constructor reads them back in the same
        // order, so changing one side alone would make it read a mapper into the wrong field.
        dest.writeParcelable(ecuMessageJsonMapper, flags);
        dest.writeParcelable(entityMapper, flags);

    }

    @Inject
    public RtcSyncMapper(EcuMessageJsonMapper ecuMessageJsonMapper, com.solraria.kaas.core.repository.mapper.EcuMessageMapper entityMapper) {

        this.ecuMessageJsonMapper = ecuMessageJsonMapper;
        this.entityMapper = entityMapper;

    }

    protected RtcSyncMapper(Parcel in) {

        ecuMessageJsonMapper = in.readParcelable(EcuMessageJsonMapper.class.getClassLoader());
        entityMapper = in.readParcelable(com.solraria.kaas.core.repository.mapper.EcuMessageMapper.class.getClassLoader());

    }

    public static final Creator<RtcSyncMapper> CREATOR = new Creator<RtcSyncMapper>() {
        @Override
        public RtcSyncMapper createFromParcel(Parcel source) {
            return new RtcSyncMapper(source);
        }

        @Override
        public RtcSyncMapper[] newArray(int size) {
            return new RtcSyncMapper[size];
        }
    };
}
