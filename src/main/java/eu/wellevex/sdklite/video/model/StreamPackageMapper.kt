/*
 * Packs a StreamPackage into bytes: one type byte, three length bytes, then the payload.
 */
package eu.wellevex.sdklite.video.model

import eu.wellevex.sdklite.video.domain.model.StreamPackage
import eu.wellevex.sdklite.video.domain.model.StreamPackageType
import eu.wellevex.sdklite.video.domain.model.mapper.Mapper
import eu.wellevex.sdklite.video.simulatemodules.extension.toThreeBytes

class StreamPackageMapper : Mapper<StreamPackage, ByteArray>() {

    override fun map(model: StreamPackage): ByteArray {
        // Four header bytes precede the payload, e.g. a 10-byte audio payload yields 14 bytes,
        // payload at 4 to 13.
        val result = ByteArray(model.data.size + 4)

        var index = 0
        // Literal values match the enum: AUDIO is 0, IMAGE and VIDEO are 1.
        result[index] = when (model.type) {
            StreamPackageType.AUDIO -> 0
            StreamPackageType.IMAGE,
            StreamPackageType.VIDEO,
            -> 1
        }.toByte()
        // Bytes 1 to 3 hold the payload length alone, without the header; the array has room for
        // exactly three.
        index++

        model.data.size.toThreeBytes().forEach {
            result[index] = it
            index++
        }

        model.data.forEach {
            result[index] = it
            index++
        }

        return result
    }

    override fun inverseMap(model: ByteArray): StreamPackage {
        TODO("not implemented")
    }

}
