/*
 * Gives camera code the display rotation, as CameraWebRTCImp takes it in the tests.
 */
package eu.wellevex.sdklite.video.domain

interface IScreen {
    /** The display's rotation in degrees: 0, 90, 180 or 270. */
    val rotationDegrees: Int
}
