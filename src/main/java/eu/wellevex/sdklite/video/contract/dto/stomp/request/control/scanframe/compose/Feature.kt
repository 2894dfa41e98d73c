/*
 * One on/off switch used in composing scan-frame control requests.
 */
package eu.wellevex.sdklite.video.contract.dto.stomp.request.control.scanframe.compose

data class Feature(val enabled: Boolean)
