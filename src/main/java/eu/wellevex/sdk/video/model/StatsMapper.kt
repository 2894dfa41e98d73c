package eu.wellevex.sdk.video.model

import eu.wellevex.sdklite.video.domain.model.mapper.Mapper
import org.webrtc.StatsReport

/**
 *  Mapper class in charge of parsing the Array<StatsReport> for the ICE conectivity into the KurentoStats
 */
private const val AUDIO_INPUT_ENERGY = "totalAudioEnergy"
/**
 * All keys are matched exactly against StatsReport.Value.name.
 */
private const val AUDIO_INPUT_DURATION = "totalSamplesDuration"
private const val AUDIO_INPUT_JITTER = "googJitterReceived"
private const val VIDEO_AVAILABLE_BAND = "googAvailableSendBandwidth"
private const val VIDEO_PACKET_SEND = "packetsSent"
private const val VIDEO_SEND_BYTES = "bytesSent"
private const val VIDEO_ENCODED_FRAMES = "framesEncoded"
private const val VIDEO_FRAMES_SENT = "framesSent"
private const val VIDEO_FRAMES_SENT_HUGE = "hugeFramesSent"
private const val VIDEO_LOST_PACKET = "packetsLost"
private const val VIDEO_SOURCE_FPS = "googFrameRateInput"
private const val VIDEO_RTT = "googRtt"
private const val NETWORK_TYPE = "networkType"

class StatsMapper : Mapper<Array<StatsReport>, KurentoStats>() {

    override fun map(model: Array<StatsReport>): KurentoStats {
        // Each variable is reassigned whenever a matching report appears. A later matching report
        // without the key resets it to null, because findProperty returns null and the safe call
        // keeps it.
        var networkType: String? = null
        var audioInputEnergy: Double? = null
        var audioInputDuration: Double? = null
        var audioInputJitter: Double? = null
        var videoSendBytes: Long? = null
        var videoEncodedFrames: Long? = null
        var videoAvailableBand: Double? = null
        var videoPacketSend: Long? = null
        var videoFrameSend: Long? = null
        var videoFrameHuge: Long? = null
        var videoSourceFPS: Int? = null
        var videoRTT: Double? = null
        var videoPacketLost: Long? = null

        // Reports are handled in array order, so with two ssrc video send reports the values of
        // the later one win.
        model.forEach {
            when (it.type) {
                "VideoBwe" -> {
                    /*
                    * VideoBwe stats.
                    * To get googAvailableSendBandwidth value.
                    */
                    videoAvailableBand = findProperty(
                        VIDEO_AVAILABLE_BAND, it.values
                    )?.toDouble()
                }
                "ssrc" -> {
                    // Only reports whose id contains "send" are read. An id without that text sets
                    // nothing, so receive-side ssrc reports are skipped.
                    if (it.id.contains("send")) {
                        // A report counts as video if any value under any name equals "video".
                        // Every other send report is read as audio, including one with no media
                        // type entry at all.
                        if (it.values.any { value -> value.value == "video" }) {
                            /*
                        * ssrc send video stats.
                        * To get packetsSent, bytesSent, framesEncoded, framesSent, hugeFramesSent,
                        * packetsLost, googFrameRateInput, googRtt.
                        */
                            videoPacketSend = findProperty(
                                VIDEO_PACKET_SEND, it.values
                            )?.toLong()
                            // String.toLong throws NumberFormatException on text that is not an
                            // integer, for example "12.5", and the exception leaves map unhandled.
                            videoSendBytes = findProperty(
                                VIDEO_SEND_BYTES, it.values
                            )?.toLong()
                            videoEncodedFrames = findProperty(
                                VIDEO_ENCODED_FRAMES, it.values
                            )?.toLong()
                            videoFrameSend = findProperty(
                                VIDEO_FRAMES_SENT, it.values
                            )?.toLong()
                            videoFrameHuge = findProperty(
                                VIDEO_FRAMES_SENT_HUGE, it.values
                            )?.toLong()
                            videoPacketLost = findProperty(
                                VIDEO_LOST_PACKET, it.values
                            )?.toLong()
                            // The frame rate must be an integral string: "30" gives 30, while
                            // "29.97" makes toInt throw.
                            videoSourceFPS = findProperty(
                                VIDEO_SOURCE_FPS, it.values
                            )?.toInt()
                            videoRTT = findProperty(
                                VIDEO_RTT, it.values
                            )?.toDouble()

                        } else {
                            /*
                            * ssrc send audio stats.
                            * To get totalAudioEnergy, totalSamplesDuration, googJitterReceived
                            */
                            audioInputEnergy = findProperty(
                                AUDIO_INPUT_ENERGY, it.values
                            )?.toDouble()
                            // Audio duration and energy are parsed as doubles, so fractional
                            // strings such as "1.25" are accepted here.
                            audioInputDuration = findProperty(
                                AUDIO_INPUT_DURATION, it.values
                            )?.toDouble()
                            audioInputJitter = findProperty(
                                AUDIO_INPUT_JITTER, it.values
                            )?.toDouble()
                        }
                    }
                }
                "localcandidate" -> {
                    /*
                     * candidate stats.
                     * To get networkType.
                     */
                    networkType = findProperty(
                        NETWORK_TYPE, it.values
                    )
                }
            }
        }
        // The leading fifteen fields are not filled from the stats reports.
        return KurentoStats(
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            videoPacketSend,
            videoSendBytes,
            videoEncodedFrames,
            videoFrameSend,
            videoFrameHuge,
            networkType,
            videoPacketLost,
            audioInputEnergy,
            audioInputDuration,
            videoSourceFPS,
            audioInputJitter,
            videoAvailableBand,
            videoRTT
        )
    }

    override fun inverseMap(model: KurentoStats): Array<StatsReport> {
        TODO("Not yet implemented")
    }

    /**
     * Returns the value of the first entry whose name equals property. It returns null when no
     * entry matches or values is empty.
     */
    private fun findProperty(
        property: String,
        values: Array<StatsReport.Value>
    ): String? {
        return values.find { value ->
            value.name == property
        }?.value
    }
}
