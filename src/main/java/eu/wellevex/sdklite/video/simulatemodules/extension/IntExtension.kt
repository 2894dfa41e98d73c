package eu.wellevex.sdklite.video.simulatemodules.extension

/** The three low bytes, most significant first: 0x010203 gives [1, 2, 3]. */
fun Int.toThreeBytes() = byteArrayOf((this shr 16).toByte(), (this shr 8).toByte(), toByte())
