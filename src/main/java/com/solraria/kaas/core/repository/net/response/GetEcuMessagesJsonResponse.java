/*
 * Gson response carrying the "ecu_message" list beside the base message and code; the getter
 * returns the parsed list as is, null when the key is absent.
 */
package com.solraria.kaas.core.repository.net.response;

import com.solraria.kaas.core.repository.net.entity.EcuMessageJson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetEcuMessagesJsonResponse extends BaseJsonResponse {

    @SerializedName("ecu_message")
    private List<EcuMessageJson> ecuMessages;

    public List<EcuMessageJson> getEcuMessages() {
        return ecuMessages;
    }
}
