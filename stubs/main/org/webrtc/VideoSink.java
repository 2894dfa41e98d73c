// Stand-in for the WebRTC engine's frame consumer (org.webrtc.VideoSink).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
