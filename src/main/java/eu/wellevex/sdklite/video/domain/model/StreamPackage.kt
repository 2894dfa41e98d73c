/*
 * A typed byte chunk; the tests show StreamPackageMapper writing its type and length first.
 */
package eu.wellevex.sdklite.video.domain.model

class StreamPackage(val type: StreamPackageType, val data: ByteArray)
