// Stand-in for the WebRTC engine's SDP callback (org.webrtc.SdpObserver).
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onSetFailure(String error);
}
