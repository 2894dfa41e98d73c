package eu.wellevex.sdklite.video.contract.dto.stomp.event

/**
 * A remote ICE candidate as the server sends it.
 */
data class IceCandidate(val sdpMid: String, val sdpMLineIndex: Int, val candidate: String)
