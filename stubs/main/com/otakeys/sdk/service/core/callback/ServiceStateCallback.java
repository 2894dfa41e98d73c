// Stand-in for the OTA Keys SDK.
package com.otakeys.sdk.service.core.callback;

import com.otakeys.sdk.service.OtaKeysService;

public interface ServiceStateCallback {
    void onServiceReady(OtaKeysService service);
}
