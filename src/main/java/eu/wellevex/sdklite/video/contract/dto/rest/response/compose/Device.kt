/*
 * Response value pairing a device id with its model.
 */
package eu.wellevex.sdklite.video.contract.dto.rest.response.compose

data class Device(val id: String, val model: String)
