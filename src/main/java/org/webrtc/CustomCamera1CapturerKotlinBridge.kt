/*
 * Implements WebRTC's camera capturer contract on the old Camera API. initialize stores the
 * observer, startCapture opens camera deviceName and passes every preview frame to it, stopCapture
 * releases the camera, and switchCamera restarts on the next listed id at the same requested size.
 */
package org.webrtc

import android.content.Context
import android.hardware.Camera
import eu.wellevex.sdk.video.model.NativeCamera

/**
 * Captures the NV21 preview frames of one android.hardware.Camera and hands them to the capturer observer.
 * Switching closes this camera and opens the next one the enumerator lists.
 */
internal class CustomCamera1CapturerKotlinBridge(
    private var deviceName: String,
    private val enumerator: CameraEnumerator
) : CameraVideoCapturer {

    private var observer: CapturerObserver? = null
    private var nativeCamera: NativeCamera? = null
    /**
     * Kept from startCapture so switchCamera can reopen at the same requested size.
     */
    private var width = 0
    private var height = 0

    /** The camera capturing now, or null when stopped. */
    fun getCamera(): NativeCamera? = nativeCamera

    override fun initialize(context: Context, observer: CapturerObserver) {
        this.observer = observer
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        this.width = width
        this.height = height
        // Device names are camera ids as strings, as the enumerator makes them; a non-numeric name
        // throws NumberFormatException.
        val id = deviceName.toInt()
        val camera = Camera.open(id)
        camera.parameters = camera.parameters.apply { setPreviewSize(width, height) }
        // Read back after setting, so frames carry the size the camera actually uses.
        val size = camera.parameters.previewSize
        val info = Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }
        // Frames arriving before initialize are dropped because observer is still null; the
        // rotation is the camera's CameraInfo.orientation in degrees.
        camera.setPreviewCallback { data, _ ->
            observer?.onFrameCaptured(VideoFrame(data, size.width, size.height, info.orientation))
        }
        camera.startPreview()
        nativeCamera = NativeCamera(camera, id)
    }

    override fun stopCapture() {
        nativeCamera?.camera?.run {
            // Clearing the callback before stopPreview and release stops frames reaching the
            // observer from a camera being freed.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        // Calling stopCapture again, or before startCapture, does nothing.
        nativeCamera = null
    }

    override fun switchCamera(handler: CameraVideoCapturer.CameraSwitchHandler) {
        val names = enumerator.deviceNames
        // With one camera the current capture keeps running.
        if (names.size < 2) {
            handler.onCameraSwitchError("No other camera.")
            return
        }
        stopCapture()
        // Cycles through the list: with ["0", "1"], "1" goes to "0"; a name not in the list gives
        // index -1 and so the first camera.
        deviceName = names[(names.indexOf(deviceName) + 1) % names.size]
        startCapture(width, height, 0)
        handler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName))
    }

    override fun dispose() = stopCapture()
}
