/*
 * The callbacks a WebRTC call client delivers: the local offer and candidates to send to the
 * server, disconnects and errors, and raw stats reports.
 */
package eu.wellevex.sdk.video.streaming.utils;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * What WebRTCPeerConnectionClient reports. All but the stats arrive on the main thread.
 */
public interface PeerConnectionEvents {

    void onLocalDescription(SessionDescription localSdp);

    void onIceCandidate(IceCandidate candidate);

    void onIceDisconnected();

    void onPeerConnectionError(String description);

    void onPeerConnectionStatsReady(StatsReport[] reports);
}
