/*
 * Converts a raw NV21 preview frame into a rotated Bitmap through an in-memory JPEG, since
 * BitmapFactory cannot decode raw NV21.
 */
package eu.wellevex.sdklite.video.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import eu.wellevex.sdklite.video.domain.model.PreviewImage
import eu.wellevex.sdklite.video.domain.model.mapper.Mapper
import java.io.ByteArrayOutputStream

class PreviewBitmapMapper : Mapper<PreviewImage, Bitmap>() {
    override fun map(model: PreviewImage): Bitmap {
        // The data is read as NV21 of width by height, which takes width*height*3/2 bytes, e.g.
        // 460800 for 640x480.
        val yuvImage = YuvImage(model.data, ImageFormat.NV21, model.width, model.height, null)

        val outputStream = ByteArrayOutputStream()
        // Quality 100 keeps the loss of this JPEG round trip as low as the encoder allows.
        yuvImage.compressToJpeg(Rect(0, 0, model.width, model.height), 100, outputStream)
        val byteArray = outputStream.toByteArray()
        val bitmapData = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        val matrix = Matrix()
        matrix.postRotate(model.rotation)
        // Rotation is applied while copying; 90 or 270 degrees swap the output width and height.
        return Bitmap.createBitmap(bitmapData, 0, 0, model.width, model.height, matrix, true)
    }

    override fun inverseMap(model: Bitmap): PreviewImage {
        TODO("not implemented")
    }

}
