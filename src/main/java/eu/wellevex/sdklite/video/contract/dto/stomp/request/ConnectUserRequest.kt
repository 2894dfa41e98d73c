package eu.wellevex.sdklite.video.contract.dto.stomp.request

/**
 * The local offer, sent to /conference.connectUser.
 */
data class ConnectUserRequest(val sdp: String)
