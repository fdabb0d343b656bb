/*
 * Gson response holding the "virtualKeys" array; the getter exposes the parsed list directly, so
 * callers share it with this response.
 */
package com.solraria.kaas.core.repository.net.response;

import com.solraria.kaas.core.repository.net.entity.VirtualKeyJson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetVirtualKeysJsonResponse extends BaseJsonResponse {

    @SerializedName("virtualKeys")
    private List<VirtualKeyJson> virtualKeysJsons;

    public List<VirtualKeyJson> getVirtualKeys() {
        return virtualKeysJsons;
    }
}
