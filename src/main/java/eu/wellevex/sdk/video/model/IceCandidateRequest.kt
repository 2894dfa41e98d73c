/*
 * Carries a local ICE candidate's three fields to the server; the secondary constructor copies
 * them from a WebRTC candidate.
 */
package eu.wellevex.sdk.video.model

import org.webrtc.IceCandidate

/**
 * A local ICE candidate as the server takes it on /conference.addIceCandidate.
 */
data class IceCandidateRequest(val sdpMid: String, val sdpMLineIndex: Int, val candidate: String) {
    constructor(candidate: IceCandidate) : this(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp)
}
