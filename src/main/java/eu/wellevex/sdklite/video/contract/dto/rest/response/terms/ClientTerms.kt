/*
 * Response terms for a client, with equality that ignores language, so two instances that differ
 * only in language are equal and hash alike.
 */
package eu.wellevex.sdklite.video.contract.dto.rest.response.terms

import eu.wellevex.sdklite.video.contract.dto.rest.response.terms.capabilities.Capabilities

data class ClientTerms(
    val language: String,
    val idType: Int?,
    val userEnvironment: UserEnvironment,
    val capabilities: Capabilities
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ClientTerms

        if (idType != other.idType) return false
        if (userEnvironment != other.userEnvironment) return false
        if (capabilities != other.capabilities) return false

        return true
    }

    override fun hashCode(): Int {
        // A null idType hashes like 0, and the hash combines only the fields compared in equals.
        var result = idType ?: 0
        result = 31 * result + userEnvironment.hashCode()
        result = 31 * result + capabilities.hashCode()
        return result
    }
}
