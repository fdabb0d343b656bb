/*
 * Gson response that reads the "ecu_message" key as a single object, not a list, along with the
 * base message and code.
 */
package com.solraria.kaas.core.repository.net.response;

import com.solraria.kaas.core.repository.net.entity.EcuMessageJson;
import com.google.gson.annotations.SerializedName;

public class GetRtcSyncJsonResponse extends BaseJsonResponse {

    @SerializedName("ecu_message")
    private EcuMessageJson ecuMessageJson;

    public EcuMessageJson getEcuMessageJson() {
        return ecuMessageJson;
    }
}
