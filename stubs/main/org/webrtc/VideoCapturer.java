// Stand-in for the WebRTC engine's capturer interface (org.webrtc.VideoCapturer).
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(Context context, CapturerObserver observer);

    void startCapture(int width, int height, int framerate);

    void stopCapture();

    void dispose();
}
