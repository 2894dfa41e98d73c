// Stand-in for the Eccobox SDK's EBDevice (com.roboart.eccoboxlib): the link to the key box and its
// commands. It acts on the process's one EccoBox and answers through the listeners initListner registered.
// Connection codes: 0 down, 1 connected, 2 already connected.
// Operation codes: 0 box not connected, 1 angle set, 2 locking mode set, 3 turned (a status request
// follows), 4 drawer opened, 5 status: drawer closed, 6 status: drawer open, 7 master key right,
// 8 regular key changed, 9 wrong master key.
package com.roboart.eccoboxlib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.roboart.eccoboxlib.EBResponseListener.ConnectionResponseListener;
import com.roboart.eccoboxlib.EBResponseListener.OperationsResponseListener;
import com.roboart.eccoboxlib.EBResponseListener.RssiResponseListner;
import com.roboart.eccoboxlib.EBResponseListener.ScanResponseListner;

import java.util.function.ToIntFunction;

/**
 * Keeps its listeners in static fields, so initListner on any instance replaces them for every
 * instance. Connection and operation commands are posted to the box's main-thread handler and
 * answered there, so the answer reaches whichever listeners are set when it runs. While the box is
 * disconnected, operation answers 0 without running the action.
 */
public class EBDevice {
    static ScanResponseListner scanListener;
    static ConnectionResponseListener connectionListener;
    static OperationsResponseListener operationsListener;
    static RssiResponseListner rssiListener;

    /**
     * Repeats every second only while the box is connected and an RSSI listener is set. Once
     * either fails it stops, and RegisterRssi starts it again.
     */
    private static final Runnable rssiReading = new Runnable() {
        @Override
        public void run() {
            EccoBox box = EccoBox.box;
            if (box.connected && rssiListener != null) {
                rssiListener.RssiResponse(box.rssi);
                box.handler.postDelayed(this, 1000);
            }
        }
    };

    /** Keeps nothing of the context: it is built before its activity has one. */
    public EBDevice(Context context) {
    }

    public void initListner(ScanResponseListner scan, ConnectionResponseListener connection,
                            OperationsResponseListener operations, RssiResponseListner rssi) {
        scanListener = scan;
        connectionListener = connection;
        operationsListener = operations;
        rssiListener = rssi;
    }

    public void DestroyListenersObj() {
        initListner(null, null, null, null);
    }

    public int getBattery() {
        return EccoBox.box.battery;
    }

    public String getDeviceModel() {
        return EccoBox.box.connected ? EccoBox.box.model : "";
    }

    public String getSerialNumber() {
        return EccoBox.box.connected ? EccoBox.box.serial : "";
    }

    public void ConnectWithEB(BluetoothDevice device, boolean autoConnect) {
        EccoBox box = EccoBox.box;
        box.handler.post(() -> {
            if (!box.address.equals(device.getAddress())) {
                connection(0, "No Eccobox at " + device.getAddress());
            } else if (box.connected) {
                connection(2, "Already connected");
            } else {
                box.connected = true;
                connection(1, "Connected");
            }
        });
    }

    public void EBDisconnect() {
        EccoBox box = EccoBox.box;
        box.handler.post(() -> {
            box.connected = false;
            connection(0, "Disconnected");
        });
    }

    public void EBDisconnectAndClose() {
        EBDisconnect();
    }

    public void RegisterRssi() {
        EccoBox.box.handler.removeCallbacks(rssiReading);
        EccoBox.box.handler.post(rssiReading);
    }

    public void EBCheckMasterKeyForConnection(String masterKey) {
        operation(box -> masterKey.equals(box.masterKey) ? 7 : 9);
    }

    public void EBCheckMasterKeyForKeyChange(String masterKey, String newKey) {
        operation(box -> {
            if (!masterKey.equals(box.masterKey)) {
                return 9;
            }
            box.regularKey = newKey;
            return 8;
        });
    }

    public Boolean CheckRegularKey(String key) {
        return EccoBox.box.connected && key.equals(EccoBox.box.regularKey);
    }

    public void EBclockwiseangle(int angle) {
        operation(box -> 1);
    }

    public void EBanticlockwiseangle(int angle) {
        operation(box -> 1);
    }

    public void EBClockwise() {
        operation(EBDevice::turn);
    }

    public void EBAnticlockwise() {
        operation(EBDevice::turn);
    }

    public void EBLockingMode(int mode) {
        operation(box -> 2);
    }

    public void EBDrawerOpen() {
        operation(box -> {
            box.drawerOpen = true;
            return 4;
        });
    }

    public void EBStatus() {
        operation(box -> box.drawerOpen ? 6 : 5);
    }

    private static int turn(EccoBox box) {
        // Turning the carousel shuts the drawer.
        box.drawerOpen = false;
        return 3;
    }

    private static void connection(int code, String message) {
        if (connectionListener != null) {
            connectionListener.ConnectionResponse(code, message);
        }
    }

    private static void operation(ToIntFunction<EccoBox> action) {
        EccoBox box = EccoBox.box;
        box.handler.post(() -> {
            int code = box.connected ? action.applyAsInt(box) : 0;
            if (operationsListener != null) {
                operationsListener.OperationsResponse(code);
            }
        });
    }
}
