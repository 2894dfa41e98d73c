/*
 * Streaming protocols the video code can name; WebRTC is the only one.
 */
package eu.wellevex.sdklite.video.contract.dto.domain

enum class Protocol { WebRTC }
