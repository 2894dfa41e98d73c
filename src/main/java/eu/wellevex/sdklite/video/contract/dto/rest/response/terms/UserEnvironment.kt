/*
 * The user's device inside ClientTerms, compared by value like the terms.
 */
package eu.wellevex.sdklite.video.contract.dto.rest.response.terms

import eu.wellevex.sdklite.video.contract.dto.rest.response.compose.Device

data class UserEnvironment(val device: Device)
