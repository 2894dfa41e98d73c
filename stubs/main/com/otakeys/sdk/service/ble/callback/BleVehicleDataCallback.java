// Stand-in for the OTA Keys SDK and the vehicle.
package com.otakeys.sdk.service.ble.callback;

import com.otakeys.sdk.service.ble.enumerator.BleError;
import com.otakeys.sdk.service.object.response.OtaVehicleData;

public interface BleVehicleDataCallback {
    void onVehicleDataUpdated(OtaVehicleData otaVehicleData);
    void onBleError(BleError bleError);
}
