// Stand-in for the OTA Keys SDK and its key server.
package com.otakeys.sdk.service.api.callback;

import com.otakeys.sdk.service.api.enumerator.ApiCode;
import com.otakeys.sdk.service.api.enumerator.HttpStatus;

public interface AuthenticateCallback {
    void onAuthenticated();
    void onApiError(HttpStatus httpStatus, ApiCode apiCode);
}
