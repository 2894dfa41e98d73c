/*
 * Holds one event: an id, name and time with its stats.
 */
package eu.wellevex.sdk.video.model

data class VideoIdEvent(
    val id: Int,
    val name: String,
    val time: Long,
    val data: DataKurentoStats
)
