/*
 * Gson response for an update call that maps the "virtualKey" object; error text and code come
 * from BaseJsonResponse.
 */
package com.solraria.kaas.core.repository.net.response;

import com.solraria.kaas.core.repository.net.entity.VirtualKeyJson;
import com.google.gson.annotations.SerializedName;

public class UpdateVirtualKeyJsonResponse extends BaseJsonResponse {

    @SerializedName("virtualKey")
    private VirtualKeyJson virtualKeyJson;

    public VirtualKeyJson getVirtualKey() {
        return virtualKeyJson;
    }
}
