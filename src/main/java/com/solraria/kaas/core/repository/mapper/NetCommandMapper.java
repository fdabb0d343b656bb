package com.solraria.kaas.core.repository.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.SharedDeviceCommand;
import com.solraria.kaas.core.repository.net.entity.EncodedCommandBody;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Mapper from local command entities to network commands.
 */
@Singleton
public class NetCommandMapper implements Parcelable {

    /**
     * Constructor for code injection.
     */
    @Inject
    public NetCommandMapper() {
    }

    /**
     * Converts a {@link SharedDeviceCommand} entity list into a {@link EncodedCommandBody} entity
     * list.
     *
     * @param pEntities Entity list to convert.
     * @return {@link EncodedCommandBody} entity command list.
     */
    public static List<EncodedCommandBody> toEcuCommands(final Collection<SharedDeviceCommand> pEntities) {
        // Static, so it needs no injected instance; a null collection throws, and null entries are
        // dropped, so output may be shorter.
        final List<EncodedCommandBody> netCommands = new ArrayList<EncodedCommandBody>();

        for (final SharedDeviceCommand entity : pEntities) {
            EncodedCommandBody command = null;

            if (entity != null) {
                command = new EncodedCommandBody();
                // Only the payload and device id are copied; both may be null because
                // SharedDeviceCommand never validates them.
                command.setEncodedMessage(entity.getEncodedCommand());
                command.setSharedDeviceId(entity.getSharedDeviceId());
            }
            if (command != null) {
                netCommands.add(command);
            }
        }

        return netCommands;
    }

    @Override
    public int describeContents() {
        // Stateless mapper, so the parcel is left empty.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel pDest, final int pFlags) {
        // Nothing special to do.
    }

    /**
     * Constructor used by {@link #CREATOR}; no state is read from the parcel.
     */
    protected NetCommandMapper(final byte pUnused) {
        // Nothing special to do.
    }

    /**
     * Parcelable creation.
     */
    public static final Parcelable.Creator<NetCommandMapper> CREATOR =
            new Parcelable.Creator<NetCommandMapper>() {
                @Override
                public NetCommandMapper createFromParcel(final Parcel pIn) {
                    // The byte argument only distinguishes this constructor; no data is read from
                    // the parcel.
                    return new NetCommandMapper((byte) 0);
                }

                @Override
                public NetCommandMapper[] newArray(final int pSize) {
                    return new NetCommandMapper[pSize];
                }
            };
}
