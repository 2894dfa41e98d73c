/*
 * Finds the first camera facing the requested side by walking the camera ids in order, then opens
 * it just long enough to read its preview size; with no camera on that side it returns null.
 */
package eu.wellevex.sdklite.video.camera

import android.hardware.Camera
import eu.wellevex.sdklite.video.domain.model.Size

/**
 * Picks the camera a video session starts with.
 */
class CameraHelper {

    enum class Side { FRONT, BACK }

    /** The camera's preview size, the size the video is sent at, and the side it faces. */
    class CameraData(val previewSize: Camera.Size, val outputSize: Size, val side: Side)

    companion object {
        /**
         * The first camera facing [side] with its current preview size, or null when no camera faces that side.
         */
        @JvmStatic
        fun cameraData(side: Side): CameraData? {
            val facing = if (side == Side.FRONT) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
            val info = Camera.CameraInfo()
            // One CameraInfo is refilled for each id; firstOrNull stops at the first match, so
            // with two front cameras the lower id wins.
            val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
                Camera.getCameraInfo(it, info)
                info.facing == facing
            } ?: return null
            val camera = Camera.open(id)
            try {
                val preview = camera.parameters.previewSize
                return CameraData(preview, Size(preview.width, preview.height), side)
            } finally {
                // Released in finally, so the camera is free again even if reading its parameters
                // throws.
                camera.release()
            }
        }
    }
}
