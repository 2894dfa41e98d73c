// Stand-in for the OTA Keys SDK.
package com.otakeys.sdk.service.core.callback;

import com.otakeys.sdk.service.object.response.OtaKey;

public interface SwitchToKeyCallback {
    void onKeySwitched(OtaKey otaKey);
}
