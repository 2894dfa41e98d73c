// Stand-in for the WebRTC engine's EGL holder (org.webrtc.EglBase): no GL here, only the context renderers share.
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    static EglBase create() {
        Context context = new Context() {
        };
        return new EglBase() {
            public Context getEglBaseContext() {
                return context;
            }

            // Frees nothing, whereas WebRTC's release destroys its EGL context.
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
