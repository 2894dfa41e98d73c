/*
 * Turns an encoded picture's bytes into a Bitmap turned by its rotation in degrees.
 */
package eu.wellevex.sdklite.video.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import eu.wellevex.sdklite.video.domain.model.PictureImage
import eu.wellevex.sdklite.video.domain.model.mapper.Mapper

class PictureBitmapMapper : Mapper<PictureImage, Bitmap>() {

    override fun map(model: PictureImage): Bitmap {
        val bitmapData = BitmapFactory.decodeByteArray(model.data, 0, model.data.size)
        val matrix = Matrix()
        matrix.postRotate(model.rotation)
        // Copies the width by height region of the decoded image, so the data must decode to at
        // least that size; 90 or 270 degrees swap the sides, e.g. 640x480 becomes 480x640.
        return Bitmap.createBitmap(bitmapData, 0, 0, model.width, model.height, matrix, true)
    }

    override fun inverseMap(model: Bitmap): PictureImage {
        TODO("not implemented")
    }

}
