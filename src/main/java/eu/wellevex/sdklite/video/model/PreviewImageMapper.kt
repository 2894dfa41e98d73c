/*
 * Turns each NV21 preview image into a numbered JPEG Frame scaled to a set output width. The
 * preview is compressed to JPEG at getQuality, decoded, rotated, scaled and compressed again at
 * full quality. phase and getQuality are called on every map, so their current values apply per
 * frame, and frameIndex keeps a count across calls.
 */
package eu.wellevex.sdklite.video.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import eu.wellevex.sdklite.video.contract.control.FrameType
import eu.wellevex.sdklite.video.contract.control.Phase
import eu.wellevex.sdklite.video.control.Frame
import eu.wellevex.sdklite.video.domain.model.PreviewImage
import eu.wellevex.sdklite.video.domain.model.Size
import eu.wellevex.sdklite.video.domain.model.mapper.Mapper
import java.io.ByteArrayOutputStream

class PreviewImageMapper(
        private val phase: () -> Phase,
        private val getQuality: () -> Int,
        private val frameOutputSize: Size,
) : Mapper<PreviewImage, Frame>() {

    /**
     * Index for the next Frame; starts at 0 and rises by one after each Frame is built, per mapper
     * instance.
     */
    private var frameIndex = 0

    override fun map(model: PreviewImage): Frame {
        // Ties the preview's width to the output width, e.g. a 640 wide preview and 480 wide
        // output give 0.75.
        val scale = frameOutputSize.width.toFloat() / model.width
        // In the FACE phase the reported sides are swapped, e.g. output 480x640 is reported as 640
        // wide, 480 high; both come from frameOutputSize, not from the scaled bitmap.
        val width = if (phase() == Phase.FACE) frameOutputSize.height else frameOutputSize.width
        val height = if (phase() == Phase.FACE) frameOutputSize.width else frameOutputSize.height

                val yuvImage = YuvImage(model.data, ImageFormat.NV21, model.width, model.height, null)
                val outputStream = ByteArrayOutputStream()
                yuvImage.compressToJpeg(Rect(0, 0, model.width, model.height), getQuality(), outputStream)
                val byteArray = outputStream.toByteArray()
                val bitmapData = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)

                val matrix = Matrix()
                matrix.postRotate(model.rotation)
                // Scaling follows rotation; with scale 1 the matrix only rotates.
                if (scale != 1f) {
                    matrix.postScale(scale, scale)
                }

                val scaled = Bitmap.createBitmap(bitmapData, 0, 0, model.width, model.height, matrix, true)
                val resultStream = ByteArrayOutputStream()
                // This full-quality encode gives the Frame's bytes; getQuality only sets the
                // first, intermediate JPEG.
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, resultStream)

                return Frame(
                        index = frameIndex,
                        data = resultStream.toByteArray(),
                        width = width,
                        height = height,
                        type = FrameType.NONE
                ).also {
                    frameIndex++
                }

    }

    override fun inverseMap(model: Frame): PreviewImage {
        TODO("not implemented")
    }

}
