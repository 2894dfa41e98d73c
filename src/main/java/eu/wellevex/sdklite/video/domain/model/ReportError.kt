/*
 * Lists report error kinds with their dotted string codes and looks one up by its code.
 */
package eu.wellevex.sdklite.video.domain.model

enum class ReportError(val error: String) {
    USER_ABORTED("User.Aborted"),
    PERMISSION_DENIED("Permission.Denied"),
    API_CALL_ERROR("ApiCall.Error"),
    CAMERA_REQUIREMENTS_NOT_SATISFIED("CameraRequirements.NotSatisfied"),
    WEB_RTC_NOT_AVAILABLE("WebRTC.NotAvailable"),
    CONNECTION_LOST("Connection.Lost");

    companion object {
        /**
         * Throws NoSuchElementException when no code matches exactly.
         */
        fun valueFor(error: String) = values().first {
            it.error == error
        }
    }
}
