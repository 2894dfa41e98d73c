package eu.wellevex.sdklite.video.control

import eu.wellevex.sdklite.video.contract.control.FrameType

/** A JPEG frame for the server, numbered from 0. */
class Frame(val index: Int, val data: ByteArray, val width: Int, val height: Int, val type: FrameType)
