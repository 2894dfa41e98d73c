// Stand-in for the WebRTC engine's video source (org.webrtc.VideoSource): hands captured frames to its tracks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();

    public CapturerObserver getCapturerObserver() {
        return frame -> {
            for (VideoTrack track : tracks) {
                track.onFrame(frame);
            }
        };
    }
}
