/*
 * Builds the JSON body for sending ECU commands, with one field, "ecuCommands", holding the
 * encoded form of each shared device command. The Builder converts the entities through
 * NetCommandMapper when it is constructed, and build() hands that list to the private constructor.
 */
package com.solraria.kaas.core.repository.net.request;

import com.solraria.kaas.core.repository.mapper.NetCommandMapper;
import com.solraria.kaas.core.repository.entity.SharedDeviceCommand;
import com.solraria.kaas.core.repository.net.entity.EncodedCommandBody;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EcuCommandJsonRequest {

    @SerializedName("ecuCommands")
    private final List<EncodedCommandBody> ecuCommands;

    private EcuCommandJsonRequest(final Builder builder) {
        ecuCommands = builder.ecuCommands;
    }

    public static class Builder {

        private final List<EncodedCommandBody> ecuCommands;
        private NetCommandMapper ecuCommandEntityDataMapper = new NetCommandMapper();

        public Builder(final List<SharedDeviceCommand> ecuCommandEntities) {
            // The mapper's result is copied into a new ArrayList, and the built request keeps that
            // same list by reference.
            ecuCommands = new ArrayList<>(NetCommandMapper.toEcuCommands(ecuCommandEntities));
        }

        public EcuCommandJsonRequest build() {
            return new EcuCommandJsonRequest(this);
        }
    }
}
