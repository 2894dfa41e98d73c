package eu.wellevex.sdk.video.model

import eu.wellevex.sdklite.video.contract.dto.domain.Protocol

/**
 * The data of a Stream.Stats control event: the media protocol and its stats.
 */
data class DataKurentoStats(val protocol: Protocol, val stats: KurentoStats)
