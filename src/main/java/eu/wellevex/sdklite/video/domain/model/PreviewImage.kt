package eu.wellevex.sdklite.video.domain.model

/** A camera preview frame: NV21 data, its size and the rotation (degrees) that turns it upright. */
class PreviewImage(val data: ByteArray, val width: Int, val height: Int, val rotation: Float)
