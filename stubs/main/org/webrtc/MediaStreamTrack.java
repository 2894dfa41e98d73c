// Stand-in for the WebRTC engine's track base (org.webrtc.MediaStreamTrack).
package org.webrtc;

public abstract class MediaStreamTrack {
    private final String id;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
