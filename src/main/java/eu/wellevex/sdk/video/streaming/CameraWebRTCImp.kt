/*
 * Adapts a native camera, fetched afresh from the supplied factory on every use, to the ICamera
 * contract. takePicture turns the callback-based Camera.takePicture into a Single, restarts
 * preview after the shot and tags the bytes with the current picture size and a rotation that
 * combines screen rotation with sensor orientation. getPreviewSize reads the live camera
 * parameters. release holds no state to free.
 */
package eu.wellevex.sdk.video.streaming

import android.hardware.Camera

import eu.wellevex.sdk.video.model.NativeCamera
import eu.wellevex.sdklite.video.domain.ICamera
import eu.wellevex.sdklite.video.domain.IScreen
import eu.wellevex.sdklite.video.domain.model.CameraSide
import eu.wellevex.sdklite.video.domain.model.PictureImage
import eu.wellevex.sdklite.video.domain.model.PreviewImage
import eu.wellevex.sdklite.video.domain.model.Size

import io.reactivex.Completable
import io.reactivex.Single

internal class CameraWebRTCImp(
    private val screen: IScreen,
    private val nativeCamera: () -> NativeCamera
) : ICamera {

    override fun takePreview(): Single<PreviewImage> =
        TODO("not implemented")

    override fun takePicture(): Single<PictureImage> {
        return Single.create { emitter ->
            nativeCamera().camera.takePicture(null, null, null) { bytes, camera ->
                camera.startPreview()
                val pictureSize = camera.parameters.pictureSize
                emitter.onSuccess(
                    PictureImage(
                        bytes,
                        pictureSize.width,
                        pictureSize.height,
                        rotationDegrees
                    )
                )
            }
        }
    }

    override fun release() {
        //Nothing to do.
    }

    override fun switchCamera(cameraSide: CameraSide): Completable =
        TODO("not implemented")

    override fun startPreview(): Unit =
        TODO("not implemented")

    override fun getPreviewSize(): Size {
        return try {
            nativeCamera().camera.parameters.previewSize.run { Size(width, height) }
        } catch (e: RuntimeException) {
            // If the parameters cannot be read, callers get a 0x0 size instead of an exception.
            Size(0,0)
        }
    }

    /**
     * Example: back camera, screen 90, sensor 90 gives 360-90=270, then (270+90)%360=0. Front
     * camera, screen 90, sensor 270 gives (90+270)%360=0.
     */
    private val rotationDegrees: Int
        get() {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(nativeCamera().idCamera, cameraInfo)
            val degrees = screen.rotationDegrees
            val newDegrees = if (Camera.CameraInfo.CAMERA_FACING_BACK == cameraInfo.facing) {
                // With a screen rotation of 0 this is 360, which the modulo brings back into
                // range.
                360 - degrees
            } else degrees
            return (newDegrees + cameraInfo.orientation) % 360
        }
}
