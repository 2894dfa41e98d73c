// Stand-in for the OTA Keys SDK and its key server.
package com.otakeys.sdk.service.api.enumerator;

public enum HttpStatus {
    UNAUTHORIZED, FORBIDDEN
}
