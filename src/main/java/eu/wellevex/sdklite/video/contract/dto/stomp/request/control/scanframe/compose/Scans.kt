/*
 * Holds scan settings: an interval, a number of attempts and named features.
 */
package eu.wellevex.sdklite.video.contract.dto.stomp.request.control.scanframe.compose

data class Scans(
    val interval: Int,
    val attempts: Int,
    val features: Map<String, Feature>
)
