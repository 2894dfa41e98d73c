// Stand-in for the OTA Keys SDK and the vehicle.
package com.otakeys.sdk.service.object.response;

public class OtaVehicleData {
    private final boolean engineRunning;

    public OtaVehicleData(boolean engineRunning) {
        this.engineRunning = engineRunning;
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }
}
