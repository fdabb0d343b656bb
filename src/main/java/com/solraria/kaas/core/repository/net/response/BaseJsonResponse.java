/*
 * Common Gson response base that accepts two error shapes: each getter prefers one field, falls
 * back to the other, then to a fixed default.
 */
package com.solraria.kaas.core.repository.net.response;

import com.google.gson.annotations.SerializedName;

public class BaseJsonResponse {

    @SerializedName("message")
    String message;
    @SerializedName("error")
    String error;
    @SerializedName("code")
    Integer code;
    @SerializedName("errorId")
    Integer errorId;

    public String getMessage() {
        if (message == null && error == null) {
            return "Unknown error";
        }

        return message == null ? error : message;
    }

    /**
     * Example: a body with only errorId 7 gives 7; with neither code nor errorId it gives -1.
     */
    public Integer getCode() {
        if (code == null && errorId == null) {
            return -1;
        }

        return code == null ? errorId : code;
    }
}
