// Stand-in for the OTA Keys SDK.
package com.otakeys.sdk.service.object.request;

/**
 * Carries only the token its builder was given.
 */
public class OtaSessionRequest {
    private final String accessDeviceToken;

    private OtaSessionRequest(String accessDeviceToken) {
        this.accessDeviceToken = accessDeviceToken;
    }

    public String getAccessDeviceToken() {
        return accessDeviceToken;
    }

    public static class AccessDeviceBuilder {
        private final String token;

        public AccessDeviceBuilder(String token) {
            this.token = token;
        }

        public OtaSessionRequest create() {
            return new OtaSessionRequest(token);
        }
    }
}
