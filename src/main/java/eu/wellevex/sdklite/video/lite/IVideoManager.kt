/*
 * Signalling input arrives through onRemoteDescription and onRemoteIceCandidate, while startCall
 * and setCaptureRunning drive the media.
 */
package eu.wellevex.sdklite.video.lite

import eu.wellevex.sdklite.video.contract.dto.stomp.event.IceCandidate

/**
 * What the video screen asks of a call's media side.
 */
interface IVideoManager {
    fun switchCamera(onDone: Runnable)
    fun onRemoteDescription(sdp: String)
    fun onRemoteIceCandidate(candidate: IceCandidate)
    fun startCall()
    fun setCaptureRunning(isRunning: Boolean)
}
