// Stand-in for the OTA Keys SDK and the vehicle.
package com.otakeys.sdk.service.ble.enumerator;

public enum BluetoothState {
    DISCONNECTED, CONNECTED
}
