// Stand-in for the WebRTC engine's audio source (org.webrtc.AudioSource): the microphone.
package org.webrtc;

public class AudioSource {
}
