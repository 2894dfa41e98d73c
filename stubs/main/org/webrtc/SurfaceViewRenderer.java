// Stand-in for the WebRTC engine's renderer view (org.webrtc.SurfaceViewRenderer): a SurfaceView that takes frames
// without GL drawing; the first frame after init calls onFirstFrameRendered.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents events;
    private int frames;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        frames = 0;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setMirror(boolean mirror) {
    }

    public synchronized void release() {
        events = null;
    }

    /**
     * Never calls onFrameResolutionChanged, and the scaling, hardware scaler and mirror setters
     * above do nothing, whereas WebRTC's renderer honours them and reports size changes.
     */
    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (events != null && frames++ == 0) {
            events.onFirstFrameRendered();
        }
    }
}
