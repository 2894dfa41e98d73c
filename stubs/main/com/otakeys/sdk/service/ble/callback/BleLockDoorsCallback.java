// Stand-in for the OTA Keys SDK and the vehicle.
package com.otakeys.sdk.service.ble.callback;

public interface BleLockDoorsCallback extends BleVehicleDataCallback {
    void onLockPerformed(boolean isLocked);
}
