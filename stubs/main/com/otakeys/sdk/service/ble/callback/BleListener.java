// Stand-in for the OTA Keys SDK and the vehicle.
package com.otakeys.sdk.service.ble.callback;

import com.otakeys.sdk.service.ble.enumerator.BluetoothState;
import com.otakeys.sdk.service.object.response.OtaOperation;
import com.otakeys.sdk.service.object.response.OtaState;

public interface BleListener {
    void onActionPerformed(OtaOperation otaOperation, OtaState otaState);

    void onBluetoothStateChanged(BluetoothState newState, BluetoothState oldState);
}
