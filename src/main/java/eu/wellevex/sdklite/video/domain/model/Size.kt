/*
 * Width and height compared by value; CameraData also uses one as a ratio, 4 by 3.
 */
package eu.wellevex.sdklite.video.domain.model

data class Size(val width: Int, val height: Int)
