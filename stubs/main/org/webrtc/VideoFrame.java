// Stand-in for the WebRTC engine's video frame (org.webrtc.VideoFrame): here an NV21 buffer as the camera gave it.
package org.webrtc;

public class VideoFrame {
    public final byte[] data;
    public final int width;
    public final int height;
    public final int rotation;

    public VideoFrame(byte[] data, int width, int height, int rotation) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
