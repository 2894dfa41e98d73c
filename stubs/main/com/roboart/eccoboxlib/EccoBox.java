// Stand-in for the Eccobox key box itself (the Bluetooth device the Eccobox SDK drives): one per process,
// with its state. Its answers run on the main thread.
package com.roboart.eccoboxlib;

import android.os.Handler;
import android.os.Looper;

public class EccoBox {
    public static EccoBox box = new EccoBox();

    public final String address = "EC:C0:B0:00:12:34";
    final Handler handler = new Handler(Looper.getMainLooper());
    int battery = 87;
    int rssi = -61;
    String model = "ECCOBOX-2";
    String serial = "EB2-004711";
    String masterKey = "1010";
    String regularKey = "2468";
    boolean connected;
    boolean drawerOpen;
}
