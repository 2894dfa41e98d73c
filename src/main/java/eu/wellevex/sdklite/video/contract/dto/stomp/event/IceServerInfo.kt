/*
 * One ICE server's address; its username and password are nullable.
 */
package eu.wellevex.sdklite.video.contract.dto.stomp.event

data class IceServerInfo(val url: String, val username: String?, val password: String?)
