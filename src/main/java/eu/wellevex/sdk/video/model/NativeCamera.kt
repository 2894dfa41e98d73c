package eu.wellevex.sdk.video.model

import android.hardware.Camera

/**
 *  Data class that contains the camera used for the video conference
 */
internal data class NativeCamera(
    val camera: Camera, val idCamera: Int)
