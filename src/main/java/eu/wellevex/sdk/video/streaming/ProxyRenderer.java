/*
 * Forwards each video frame to a sink that can be set, replaced or cleared at any time, and drops
 * the frame while no sink is set. Both methods hold the instance lock, so changing the target
 * cannot interleave with delivery of a frame.
 */
package eu.wellevex.sdk.video.streaming;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.webrtc.Logging;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

@EqualsAndHashCode
@ToString
public class ProxyRenderer implements VideoSink {
    private static final String TAG = ProxyRenderer.class.getCanonicalName();
    @Getter
    private VideoSink target;

    public synchronized void onFrame(VideoFrame frame) {
        if (this.target == null) {
            Logging.d(TAG, "Dropping frame in proxy because target is null.");
        } else {
            this.target.onFrame(frame);
        }
    }

    public synchronized void setTarget(VideoSink target) {
        this.target = target;
    }
}
