// Stand-in for the WebRTC engine's video track (org.webrtc.VideoTrack): its frames go to the peer connection that
// sends it, which renders them to the track's sinks once connected.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    volatile VideoSink sender;

    VideoTrack(String id) {
        super(id);
    }

    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }

    /**
     * Unlike WebRTC, which feeds sinks straight from the source, a track with no sender or an
     * unconnected one shows nothing locally.
     */
    void onFrame(VideoFrame frame) {
        VideoSink s = sender;
        if (s != null) {
            s.onFrame(frame);
        }
    }
}
