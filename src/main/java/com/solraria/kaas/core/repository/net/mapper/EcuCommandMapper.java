package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.entity.EcuCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Converts ECU command network models into entities; both conversions are static and use no
 * instance state.
 */
@Singleton
public class EcuCommandMapper implements Parcelable {

    /**
     * Returns null for null input, otherwise copies id, shared device id, serial number and
     * encoded message one to one.
     */
    public static com.solraria.kaas.core.repository.entity.SharedDeviceRecord toEntity(EcuCommand command) {
        if (command != null) {
            com.solraria.kaas.core.repository.entity.SharedDeviceRecord entity = new com.solraria.kaas.core.repository.entity.SharedDeviceRecord();
            entity.setId(command.getId());
            entity.setSharedDeviceId(command.getSharedDeviceId());
            entity.setSerialNumber(command.getSerialNumber());
            entity.setEncodedMessage(command.getEncodedMessage());
            return entity;
        } else {
            return null;
        }
    }

    /**
     * Never returns null. A null collection gives an empty list, and null elements are skipped, so
     * the output can be shorter than the input: three commands with one null give two entities.
     * Order follows the collection's iterator.
     */
    public static List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord> toEntityList(Collection<EcuCommand> commands) {
        List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord> entities = new ArrayList<>();
        if (commands == null) {
            return entities;
        } else {
            Iterator<EcuCommand> iterator = commands.iterator();

            while(iterator.hasNext()) {
                EcuCommand command = iterator.next();
                com.solraria.kaas.core.repository.entity.SharedDeviceRecord entity = toEntity(command);
                if (entity != null) {
                    entities.add(entity);
                }
            }

            return entities;
        }
    }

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

    @Inject
    public EcuCommandMapper() {
    }

    protected EcuCommandMapper(byte b) {
    }

    public static final Creator<EcuCommandMapper> CREATOR = new Creator<EcuCommandMapper>() {
        @Override
        public EcuCommandMapper createFromParcel(Parcel source) {
            return new EcuCommandMapper((byte) 0);
        }

        @Override
        public EcuCommandMapper[] newArray(int size) {
            return new EcuCommandMapper[size];
        }
    };
}
