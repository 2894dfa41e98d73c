package eu.wellevex.sdklite.video.config

import java.io.Serializable
import java.net.URL

/**
 * The identification server's address and the user's token; travels as an Intent extra.
 */
data class Environment(val url: URL, val token: String) : Serializable
