/*
 * Kinds of frame a Frame can be tagged with; NONE is the only kind defined.
 */
package eu.wellevex.sdklite.video.contract.control

enum class FrameType { NONE }
