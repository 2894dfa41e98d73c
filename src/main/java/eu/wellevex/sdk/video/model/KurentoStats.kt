package eu.wellevex.sdk.video.model

/**
 * The stream stats sent to the server. The first fifteen (receive side) are not filled from the
 * stats reports; the last thirteen are, in StatsMapper's order. Null fields are left out of the JSON.
 */
data class KurentoStats(
    val audioPacketsReceived: Long?,
    val audioBytesReceived: Long?,
    val audioPacketsLostReceived: Long?,
    val audioJitterReceived: Double?,
    val audioOutputLevel: Double?,
    val videoPacketsReceived: Long?,
    val videoBytesReceived: Long?,
    val videoPacketsLostReceived: Long?,
    val videoFramesReceived: Long?,
    val videoFramesDecoded: Long?,
    val videoFrameRateReceived: Int?,
    val videoFrameWidthReceived: Int?,
    val videoFrameHeightReceived: Int?,
    val availableReceiveBandwidth: Double?,
    val currentRoundTripTime: Double?,
    val videoPacketSend: Long?,
    val videoSendBytes: Long?,
    val videoEncodedFrames: Long?,
    val videoFrameSend: Long?,
    val videoFrameHuge: Long?,
    val networkType: String?,
    val videoPacketLost: Long?,
    val audioInputEnergy: Double?,
    val audioInputDuration: Double?,
    val videoSourceFPS: Int?,
    val audioInputJitter: Double?,
    val videoAvailableBand: Double?,
    val videoRTT: Double?
)
