/*
 * A taken picture with its size and the rotation that makes it upright.
 */
package eu.wellevex.sdklite.video.domain.model

/** A taken picture: encoded (JPEG) data, its size and the rotation (degrees) that turns it upright. */
class PictureImage(val data: ByteArray, val width: Int, val height: Int, val rotation: Float) {
    /**
     * Takes whole degrees: 90 is stored as 90f.
     */
    constructor(data: ByteArray, width: Int, height: Int, rotation: Int) :
        this(data, width, height, rotation.toFloat())
}
