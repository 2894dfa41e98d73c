/*
 * Holds one webRtc flag inside ClientTerms, compared by value.
 */
package eu.wellevex.sdklite.video.contract.dto.rest.response.terms.capabilities

data class Capabilities(val webRtc: Boolean)
