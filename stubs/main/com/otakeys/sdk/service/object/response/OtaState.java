// Stand-in for the OTA Keys SDK and the vehicle.
package com.otakeys.sdk.service.object.response;

public class OtaState {
}
