package com.solraria.kaas.core.repository.net.request;

/**
 * RTC sync query: the vehicle's request id (Base64 seed) and its shared device.
 */
public class RtcSyncJsonRequest {

    /**
     * Neither field carries a serialized name; callers read them through the getters.
     */
    private final String rtcRequestId;
    private final String sharedDeviceId;
    /**
     * Nothing sets a function code, so the query parameter is left out.
     */
    private Integer functionCode;

    private RtcSyncJsonRequest(final Builder builder) {
        rtcRequestId = builder.rtcRequestId;
        sharedDeviceId = builder.sharedDeviceId;
    }

    public String getRtcRequestId() {
        return rtcRequestId;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    /**
     * Always returns null because nothing assigns functionCode, so unboxing the result to int
     * throws NullPointerException.
     */
    public Integer getFunctionCode() {
        return functionCode;
    }

    public static class Builder {

        private final String rtcRequestId;
        private final String sharedDeviceId;

        public Builder(final String rtcRequestId, final String sharedDeviceId) {
            this.rtcRequestId = rtcRequestId;
            this.sharedDeviceId = sharedDeviceId;
        }

        public RtcSyncJsonRequest build() {
            return new RtcSyncJsonRequest(this);
        }
    }
}
