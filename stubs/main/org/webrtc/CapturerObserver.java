// Stand-in for the WebRTC engine's capturer callback (org.webrtc.CapturerObserver).
package org.webrtc;

public interface CapturerObserver {
    void onFrameCaptured(VideoFrame frame);
}
