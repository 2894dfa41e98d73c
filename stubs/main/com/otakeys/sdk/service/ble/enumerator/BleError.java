// Stand-in for the OTA Keys SDK and the vehicle.
package com.otakeys.sdk.service.ble.enumerator;

public enum BleError {
    ALREADY_CONNECTED, NOT_CONNECTED, OPERATION_ABORTED, TIME_OUT_ACTION, TIME_OUT_VEHICLE_DATA,
    OPERATION_IN_PROGRESS, BLUETOOTH_OFF, NO_ENABLED_KEY, NO_TOKEN_LEFT
}
