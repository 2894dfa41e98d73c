// Stand-in for the WebRTC engine's factory (org.webrtc.PeerConnectionFactory).
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {
    public static class Options {
    }

    public PeerConnectionFactory(Options options) {
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    /**
     * The ICE servers are ignored; the peer connection only ever offers the fixed local candidate.
     */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }
}
