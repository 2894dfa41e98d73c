// Stand-in for the OTA Keys SDK and its key server.
package com.otakeys.sdk.service.api.callback;

import com.otakeys.sdk.service.api.enumerator.ApiCode;
import com.otakeys.sdk.service.api.enumerator.HttpStatus;
import com.otakeys.sdk.service.object.response.OtaKey;

public interface GetKeyCallback {
    void onGetKey(OtaKey otaKey);
    void onApiError(HttpStatus httpStatus, ApiCode apiCode);
}
