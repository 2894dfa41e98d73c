/*
 * Robolectric unit tests for the video library's mappers, enums, camera wrapper and term classes,
 * each built directly from input made in the test rather than through a session. Stats reports,
 * NV21 frames, JPEGs and fake phone cameras are made here, and expected values are compared as
 * boxed lists, so a field's numeric type matters as much as its value.
 */
package eu.wellevex.sdk

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import eu.wellevex.sdk.video.model.NativeCamera
import eu.wellevex.sdk.video.model.StatsMapper
import eu.wellevex.sdk.video.streaming.CameraWebRTCImp
import eu.wellevex.sdklite.video.camera.CameraData
import eu.wellevex.sdklite.video.contract.control.Phase
import eu.wellevex.sdklite.video.contract.dto.rest.response.compose.Device
import eu.wellevex.sdklite.video.contract.dto.rest.response.terms.ClientTerms
import eu.wellevex.sdklite.video.contract.dto.rest.response.terms.UserEnvironment
import eu.wellevex.sdklite.video.contract.dto.rest.response.terms.capabilities.Capabilities
import eu.wellevex.sdklite.video.domain.IScreen
import eu.wellevex.sdklite.video.domain.model.*
import eu.wellevex.sdklite.video.model.*
import host.PhoneCameras
import java.io.ByteArrayOutputStream
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.StatsReport

@RunWith(RobolectricTestRunner::class)
class LibraryCallsTest {
    /**
     * 640 × 480 × 3 / 2 = 460800 bytes: a full-size Y plane plus an interleaved VU plane at half
     * resolution, the NV21 layout.
     */
    private fun nv21() = ByteArray(640 * 480 * 3 / 2) { (it % 251).toByte() }

    /**
     * Every report gets timestamp 0.0; values are name and value strings, the form
     * StatsReport.Value holds.
     */
    private fun report(id: String, type: String, vararg values: Pair<String, String>) =
        StatsReport(id, type, 0.0, values.map { StatsReport.Value(it.first, it.second) }.toTypedArray())

    @Test
    fun statsMapperReadsTheLastMatchingReports() {
        // Counts come out as Long, energy, duration, jitter and bandwidth as Double and the source
        // FPS as Int; the list comparison fails if a type differs, e.g. 15L for 15.
        val stats = StatsMapper().map(arrayOf(
            report("ssrc_1_send", "ssrc", "mediaType" to "video", "packetsSent" to "9", "googRtt" to "40.5"),
            report("ssrc_2_send", "ssrc", "mediaType" to "video", "packetsSent" to "10", "bytesSent" to "2000",
                "framesEncoded" to "30", "framesSent" to "29", "hugeFramesSent" to "1", "packetsLost" to "2",
                "googFrameRateInput" to "15"),
            report("ssrc_3_send", "ssrc", "mediaType" to "audio", "totalAudioEnergy" to "0.5",
                "totalSamplesDuration" to "3.0", "googJitterReceived" to "7"),
            report("ssrc_4_recv", "ssrc", "mediaType" to "audio", "totalAudioEnergy" to "9"),
            report("bweforvideo", "VideoBwe", "googAvailableSendBandwidth" to "300000"),
            report("Cand-1", "localcandidate", "networkType" to "wlan")))
        // The second send video report wins and has no googRtt; the receive report is skipped.
        assertEquals(listOf(10L, 2000L, 30L, 29L, 1L, "wlan", 2L, 0.5, 3.0, 15, 7.0, 300000.0, null),
            with(stats) { listOf(videoPacketSend, videoSendBytes, videoEncodedFrames, videoFrameSend, videoFrameHuge,
                networkType, videoPacketLost, audioInputEnergy, audioInputDuration, videoSourceFPS, audioInputJitter,
                videoAvailableBand, videoRTT) })
        assertNull(stats.audioPacketsReceived)
    }

    @Test
    fun previewImageMapperMakesNumberedJpegFramesOfTheOutputSize() {
        var phase = Phase.FACE
        // Phase is read through a lambda on each map call, so changing phase between calls takes
        // effect.
        val mapper = PreviewImageMapper({ phase }, { 80 }, Size(320, 240))
        val face = mapper.map(PreviewImage(nv21(), 640, 480, 90f))
        phase = Phase.DOCUMENT
        val document = mapper.map(PreviewImage(nv21(), 640, 480, 0f))
        // Indices count calls on the same mapper, 0 then 1; the frame turned 90° comes out 240
        // wide and 320 tall, the unturned one 320 by 240.
        assertEquals(listOf(0, 240, 320, 1, 320, 240),
            listOf(face.index, face.width, face.height, document.index, document.width, document.height))
        val jpeg = BitmapFactory.decodeByteArray(face.data, 0, face.data.size)
        // The JPEG's own size must match what the Frame reports.
        assertEquals(240 to 320, jpeg.width to jpeg.height)
    }

    @Test
    fun bitmapMappersRotate() {
        // Turning 90° swaps the sides: 640 × 480 becomes 480 × 640.
        val preview = PreviewBitmapMapper().map(PreviewImage(nv21(), 640, 480, 90f))
        assertEquals(480 to 640, preview.width to preview.height)
        val jpeg = ByteArrayOutputStream().also { preview.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // Uses PictureImage's Int constructor; turning the 480 × 640 JPEG by 90° gives 640 × 480
        // back.
        val picture = PictureBitmapMapper().map(PictureImage(jpeg, 480, 640, 90))
        assertEquals(640 to 480, picture.width to picture.height)
    }

    @Test
    fun streamPackageMapperWritesTypeLengthAndPayload() {
        val mapper = StreamPackageMapper()
        // 0x010203 is 66051 bytes; its three length bytes 1, 2 and 3 all differ, so their order is
        // checked.
        val payload = ByteArray(0x010203) { it.toByte() }
        val bytes = mapper.map(StreamPackage(StreamPackageType.VIDEO, payload))
        // Byte 0 is the type, bytes 1 to 3 the length, most significant first, as Int.toThreeBytes
        // writes it.
        assertArrayEquals(byteArrayOf(1, 1, 2, 3), bytes.copyOf(4))
        assertArrayEquals(payload, bytes.copyOfRange(4, bytes.size))
        // Only the type byte is compared here: AUDIO writes 0 and IMAGE 1.
        assertEquals(listOf<Byte>(0, 1), listOf(StreamPackageType.AUDIO, StreamPackageType.IMAGE)
            .map { mapper.map(StreamPackage(it, byteArrayOf(7)))[0] })
    }

    @Test
    fun cameraTakesPicturesTurnedForTheScreenAndReadsThePreviewSize() {
        // Sets up the fake phone cameras before Camera.open is called.
        PhoneCameras.start()
        val screen = object : IScreen { override val rotationDegrees = 90 }
        for (id in 0..1) { // back camera at 90°, front at 270°: both upright at 0° on a screen turned 90°
            // The lambda hands the wrapper an opened camera; the last case below passes one that
            // throws instead.
            val camera = CameraWebRTCImp(screen) { NativeCamera(Camera.open(id), id) }
            val picture = camera.takePicture().blockingGet()
            val jpeg = BitmapFactory.decodeByteArray(picture.data, 0, picture.data.size)
            // Both the reported size and the decoded JPEG are 1280 × 960 for either camera.
            assertEquals(listOf(1280, 960, 1280, 960), listOf(picture.width, picture.height, jpeg.width, jpeg.height))
            assertEquals(0f, picture.rotation, 0f)
            assertEquals(Size(640, 480), camera.getPreviewSize())
        }
        // When the camera can't be obtained, getPreviewSize answers Size(0, 0) instead of
        // throwing.
        assertEquals(Size(0, 0), CameraWebRTCImp(screen) { throw RuntimeException("camera gone") }.getPreviewSize())
    }

    @Test
    fun valueForFindsAnEntryOrThrows() {
        // BarcodeType and ReportError look up by their text label, StreamPackageType by its byte
        // code.
        assertEquals(BarcodeType.QR_CODE, BarcodeType.valueFor("QR Code"))
        assertEquals(ReportError.CONNECTION_LOST, ReportError.valueFor("Connection.Lost"))
        assertEquals(StreamPackageType.IMAGE, StreamPackageType.valueFor(1))
        // Each lambda must throw NoSuchElementException on its own, so an unknown label or code
        // gets no default entry.
        listOf({ BarcodeType.valueFor("QR") }, { ReportError.valueFor("Lost") }, { StreamPackageType.valueFor(2) })
            .forEach { assertThrows(NoSuchElementException::class.java) { it() } }
    }

    @Test
    fun clientTermsIgnoreTheLanguageAndCameraDataGivesRatios() {
        val terms = ClientTerms("en", 1, UserEnvironment(Device("d1", "Pixel")), Capabilities(true))
        // equals and hashCode leave language out, so terms differing only there are equal; idType
        // still counts.
        assertEquals(terms, terms.copy(language = "de"))
        assertEquals(terms.hashCode(), terms.copy(language = "de").hashCode())
        assertNotEquals(terms, terms.copy(idType = null))
        val data = CameraData(0, CameraSide.BACK, Size(1280, 720), Size(4, 3))
        // previewRatio is 1280 / 720 = 16 / 9 ≈ 1.778 and pictureRatio 4 / 3 from Size(4, 3), both
        // within 1e-6.
        assertEquals(16f / 9, data.previewRatio(), 1e-6f)
        assertEquals(4f / 3, data.pictureRatio(), 1e-6f)
    }
}
