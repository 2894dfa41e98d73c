/*
 * Backs capturers with the old Camera API: names are 0..n-1, facing comes from
 * Camera.getCameraInfo, and every capturer gets this enumerator for switching.
 */
package org.webrtc

import android.hardware.Camera

/**
 * Lists the device's android.hardware.Camera cameras by id ("0", "1", ...) and makes their capturers.
 */
class CustomCamera1Enumerator(captureToTexture: Boolean) : CameraEnumerator {

    /**
     * Two cameras give ["0", "1"].
     */
    override fun getDeviceNames(): Array<String> = Array(Camera.getNumberOfCameras()) { it.toString() }

    override fun isFrontFacing(deviceName: String) = facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT

    override fun isBackFacing(deviceName: String) = facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK

    override fun createCapturer(
        deviceName: String,
        eventsHandler: CameraVideoCapturer.CameraEventsHandler?
    ): CameraVideoCapturer = CustomCamera1CapturerKotlinBridge(deviceName, this)

    private fun facing(deviceName: String) =
        Camera.CameraInfo().also { Camera.getCameraInfo(deviceName.toInt(), it) }.facing
}
