/*
 * Gson fills timestamp from the "timestamp" key; getTimestamp returns it unparsed, or null when
 * the key is absent.
 */
package com.solraria.kaas.core.repository.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Server time as an ISO-8601 timestamp.
 */
public class ServerTimeJsonResponse extends BaseJsonResponse {

    @SerializedName("timestamp")
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }
}
