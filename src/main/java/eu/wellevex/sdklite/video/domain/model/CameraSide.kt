/*
 * Front or back; ICamera.switchCamera takes one to pick the camera.
 */
package eu.wellevex.sdklite.video.domain.model

enum class CameraSide { FRONT, BACK }
