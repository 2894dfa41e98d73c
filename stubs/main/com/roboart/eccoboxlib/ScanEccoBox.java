// Stand-in for the Eccobox SDK's scanner (com.roboart.eccoboxlib): finds the process's one EccoBox and
// reports it to the scan listener (1 and the box found; 0 and an empty list once the timeout is over).
package com.roboart.eccoboxlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class ScanEccoBox {
    public ScanEccoBox(Context context) {
    }

    public void ScanEBDevice(int timeout) {
        scan(null, timeout);
    }

    public void ScanSpecficEBDevice(String address, int timeout) {
        scan(address, timeout);
    }

    private void scan(String address, int timeout) {
        EccoBox box = EccoBox.box;
        boolean found = address == null || address.equalsIgnoreCase(box.address);
        List<ScanResult> results = new ArrayList<>();
        if (found) {
            results.add(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(box.address),
                    null, box.rssi, SystemClock.elapsedRealtimeNanos()));
        }
        box.handler.postDelayed(() -> {
            if (EBDevice.scanListener != null) {
                EBDevice.scanListener.ScanResponse(found ? 1 : 0, results);
            }
        }, found ? Math.min(50, timeout) : timeout);
    }
}
