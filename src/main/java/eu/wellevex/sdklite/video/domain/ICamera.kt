/*
 * A camera driven through RxJava: previews and pictures come back as Single results, a side switch
 * as a Completable, and release frees the device.
 */
package eu.wellevex.sdklite.video.domain

import eu.wellevex.sdklite.video.domain.model.CameraSide
import eu.wellevex.sdklite.video.domain.model.PictureImage
import eu.wellevex.sdklite.video.domain.model.PreviewImage
import eu.wellevex.sdklite.video.domain.model.Size
import io.reactivex.Completable
import io.reactivex.Single

interface ICamera {
    fun takePreview(): Single<PreviewImage>
    fun takePicture(): Single<PictureImage>
    fun release()
    fun switchCamera(cameraSide: CameraSide): Completable
    fun startPreview()
    fun getPreviewSize(): Size
}
