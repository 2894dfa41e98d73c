// Stand-in for the OTA Keys SDK.
package com.otakeys.sdk.service.object.request;

/**
 * Carries only the key id, and all three builders produce the same request.
 */
public class OtaKeyRequest {
    private final long otaId;

    private OtaKeyRequest(long otaId) {
        this.otaId = otaId;
    }

    public long getOtaId() {
        return otaId;
    }

    public static class GetKeyBuilder {
        private long otaId;

        public GetKeyBuilder setOtaId(long otaId) {
            this.otaId = otaId;
            return this;
        }

        public OtaKeyRequest create() {
            return new OtaKeyRequest(otaId);
        }
    }

    public static class EnableKeyBuilder extends GetKeyBuilder {
        public EnableKeyBuilder(long otaId) {
            setOtaId(otaId);
        }
    }

    public static class EndKeyBuilder extends GetKeyBuilder {
        public EndKeyBuilder(long otaId) {
            setOtaId(otaId);
        }
    }
}
