/*
 * Holds a camera's id, side and chosen sizes, with width-to-height ratios.
 */
package eu.wellevex.sdklite.video.camera

import eu.wellevex.sdklite.video.domain.model.CameraSide
import eu.wellevex.sdklite.video.domain.model.Size

data class CameraData(
    val idCamera: Int,
    val side: CameraSide,
    val previewSize: Size,
    val pictureSize: Size
) {
    /**
     * This is float division, so a zero height gives Infinity or NaN and does not throw.
     */
    fun previewRatio() = previewSize.width.toFloat() / previewSize.height
    fun pictureRatio() = pictureSize.width.toFloat() / pictureSize.height
}
