/*
 * The two capture stages frames are made for: the face or a document.
 */
package eu.wellevex.sdklite.video.contract.control

enum class Phase { FACE, DOCUMENT }
