// Stand-in for the OTA Keys SDK and the vehicle.
package com.otakeys.sdk.service.ble.callback;

public interface BleEnableEngineCallback extends BleVehicleDataCallback {
    void onEnableEngine();
}
