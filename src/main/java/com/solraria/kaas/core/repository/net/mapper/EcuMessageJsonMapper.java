package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.entity.EcuMessageJson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Converts ECU message network models into entities; both conversions are static and use no
 * instance state.
 */
@Singleton
public class EcuMessageJsonMapper implements Parcelable {

    /**
     * Returns null for null input, otherwise copies id, shared device id, serial number and
     * encoded message one to one.
     */
    public static com.solraria.kaas.core.repository.entity.SharedDeviceRecord toEntity(EcuMessageJson message) {
        if (message != null) {
            // A new record on each call, so callers never share an entity.
            com.solraria.kaas.core.repository.entity.SharedDeviceRecord entity = new com.solraria.kaas.core.repository.entity.SharedDeviceRecord();
            entity.setId(message.getId());
            entity.setSharedDeviceId(message.getSharedDeviceId());
            entity.setSerialNumber(message.getSerialNumber());
            entity.setEncodedMessage(message.getEncodedMessage());
            return entity;
        } else {
            return null;
        }
    }

    /**
     * Never returns null. A null collection gives an empty list, and null elements are skipped, so
     * the output can be shorter than the input: three messages with one null give two entities.
     * Order follows the collection's iterator.
     */
    public static List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord> toEntityList(Collection<EcuMessageJson> messages) {
        // The list is created before the null check, so even null input gets a fresh mutable list.
        List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord> entities = new ArrayList<>();
        if (messages == null) {
            return entities;
        } else {
            Iterator<EcuMessageJson> iterator = messages.iterator();

            while(iterator.hasNext()) {
                EcuMessageJson message = iterator.next();
                com.solraria.kaas.core.repository.entity.SharedDeviceRecord entity = toEntity(message);
                if (entity != null) {
                    entities.add(entity);
                }
            }

            return entities;
        }
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written since the mapper has no fields; this must stay in step with
     * createFromParcel, which reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * The injected constructor; with no fields, every instance behaves the same.
     */
    @Inject
    public EcuMessageJsonMapper() {
    }

    /**
     * The byte argument only tells this constructor apart from the injected one; its value is
     * ignored.
     */
    protected EcuMessageJsonMapper(byte b) {
    }

    public static final Creator<EcuMessageJsonMapper> CREATOR = new Creator<EcuMessageJsonMapper>() {
        @Override
        public EcuMessageJsonMapper createFromParcel(Parcel source) {
            // Reads nothing, matching writeToParcel, which writes nothing.
            return new EcuMessageJsonMapper((byte) 0);
        }

        @Override
        public EcuMessageJsonMapper[] newArray(int size) {
            return new EcuMessageJsonMapper[size];
        }
    };
}
