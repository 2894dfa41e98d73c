// Stand-in for the WebRTC engine's audio track (org.webrtc.AudioTrack): the microphone's track, which this engine
// sends as silence.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
