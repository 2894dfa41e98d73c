// Stand-in for the WebRTC engine's media constraints (org.webrtc.MediaConstraints): none are kept.
package org.webrtc;

public class MediaConstraints {
}
