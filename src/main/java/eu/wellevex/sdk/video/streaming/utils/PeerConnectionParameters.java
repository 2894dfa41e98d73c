/*
 * Holds a call's settings as final public fields, read directly by the call client when it starts
 * capture.
 */
package eu.wellevex.sdk.video.streaming.utils;

/**
 * Settings of one call. Capture sizes are the camera's preview; the bitrate is in kbps, 0 for none.
 */
public class PeerConnectionParameters {
    /**
     * When false the call client adds no video track, whatever capturer it is given.
     */
    public final boolean videoCallEnabled;
    public final int captureWidth;
    public final int captureHeight;
    public final int videoFps;
    /**
     * In kbps, the unit the call client's setVideoMaxBitrate takes and multiplies by 1000.
     */
    public final int videoMaxBitrate;

    public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, int captureWidth, int captureHeight,
                                    int captureRotation, int videoWidth, int videoHeight, int videoFps,
                                    int videoMaxBitrate, String videoCodec, String audioCodec,
                                    boolean videoCodecHwAcceleration) {
        this.videoCallEnabled = videoCallEnabled;
        this.captureWidth = captureWidth;
        this.captureHeight = captureHeight;
        this.videoFps = videoFps;
        this.videoMaxBitrate = videoMaxBitrate;
    }
}
