/*
 * Looks up readable English text for the codes a video session ends with, as a singleton whose
 * getErrorMessage Java can call as a static method.
 */
package eu.wellevex.sdklite.video.contract.control

/**
 * The messages that go with the error codes a video session ends with.
 */
object Messages {
    /**
     * Keys match exactly and case-sensitively; WebRTC.NotAvailable, a code VideoIdTest expects,
     * has no entry.
     */
    private val messages = mapOf(
        "User.Aborted" to "The video identification was cancelled.",
        "Permission.Denied" to "The camera and microphone permissions are needed.",
        "ApiCall.Error" to "The identification server refused the session.",
        "CameraRequirements.NotSatisfied" to "This device has no suitable camera.",
        "RTCConnection.Error" to "The video connection could not be made.",
        "Connection.Lost" to "The video connection was lost."
    )

    /** Unknown codes come back as they are. */
    @JvmStatic
    fun getErrorMessage(code: String): String = messages[code] ?: code
}
