// Stand-in for the OTA Keys SDK and its key server.
package com.otakeys.sdk.service.api.enumerator;

public enum ApiCode {
    INVALID_TOKEN(101), NOT_AUTHENTICATED(102), KEY_ENDED(103);

    private final int returnCode;

    ApiCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
