// Stand-in for the WebRTC engine's stats callback (org.webrtc.StatsObserver).
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
