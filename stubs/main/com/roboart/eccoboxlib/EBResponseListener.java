// Stand-in for the Eccobox SDK's (com.roboart.eccoboxlib) listener interfaces: how the key box answers.
package com.roboart.eccoboxlib;

import android.bluetooth.le.ScanResult;

import java.util.List;

public interface EBResponseListener {
    interface ScanResponseListner {
        void ScanResponse(int response, List<ScanResult> result);
    }

    interface ConnectionResponseListener {
        void ConnectionResponse(int response, String NotificationMessage);
    }

    interface OperationsResponseListener {
        void OperationsResponse(int response);
    }

    interface RssiResponseListner {
        void RssiResponse(int response);
    }
}
