// Stand-in for the OTA Keys SDK and its key server.
package com.otakeys.sdk.service.object.response;

public class OtaKey {
    private final Long otaId;
    private final boolean enabled;

    public OtaKey(Long otaId, boolean enabled) {
        this.otaId = otaId;
        this.enabled = enabled;
    }

    public Long getOtaId() {
        return otaId;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
