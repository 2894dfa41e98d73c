// Stand-in for the OTA Keys SDK and the vehicle.
package com.otakeys.sdk.service.ble.callback;

import com.otakeys.sdk.service.ble.enumerator.BleError;

public interface BleDisconnectionCallback {
    void onDisconnected();
    void onBleError(BleError bleError);
}
