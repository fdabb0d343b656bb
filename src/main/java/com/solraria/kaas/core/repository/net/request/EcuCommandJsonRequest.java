package com.solraria.kaas.core.repository.net.request;

import com.solraria.kaas.core.repository.entity.b.EcuCommandEntityDataMapper;
import com.solraria.kaas.core.repository.entity.EcuCommandEntity;
import com.solraria.kaas.core.repository.net.c.EcuCommandJson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body that serializes as a single "ecuCommands" array built from command entities.
 */
public class EcuCommandJsonRequest {

    @SerializedName("ecuCommands")
    private final List<EcuCommandJson> ecuCommands;

    private EcuCommandJsonRequest(final Builder builder) {
        ecuCommands = builder.ecuCommands;
    }

    public static class Builder {

        private final List<EcuCommandJson> ecuCommands;
        private EcuCommandEntityDataMapper ecuCommandEntityDataMapper = new EcuCommandEntityDataMapper();

        public Builder(final List<EcuCommandEntity> ecuCommandEntities) {
            // The mapped list is copied into a new ArrayList so the request holds its own list,
            // not the mapper's result.
            ecuCommands = new ArrayList<>(EcuCommandEntityDataMapper.toEcuCommands(ecuCommandEntities));
        }

        public EcuCommandJsonRequest build() {
            return new EcuCommandJsonRequest(this);
        }
    }
}
