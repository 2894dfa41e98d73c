/*
 * Wraps one WebRTC peer connection for a call that sends the local camera and microphone. The
 * calls must come in order: createPeerConnectionFactory, createPeerConnection, createOffer, then
 * setRemoteDescription and addRemoteIceCandidate as the server answers, each using what the one
 * before built. One SdpObserver serves both the offer and the remote answer. closeLocal drops the
 * connection and stats but leaves the capturer running, while close also stops and disposes it.
 */
package eu.wellevex.sdk.video.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import eu.wellevex.sdk.video.streaming.utils.PeerConnectionEvents;
import eu.wellevex.sdk.video.streaming.utils.PeerConnectionParameters;
import eu.wellevex.sdklite.video.camera.CameraHelper;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * One WebRTC call: the factory, the local camera and microphone tracks, the offer, the remote answer and ICE
 * candidates, and periodic stats. Events reach PeerConnectionEvents on the main thread, stats on a timer thread.
 */
public class WebRTCPeerConnectionClient {
    private static final String TAG = WebRTCPeerConnectionClient.class.getSimpleName();

    private final Context context;
    private final PeerConnectionParameters parameters;
    private final PeerConnectionEvents events;
    /**
     * Every event is posted through this handler, because WebRTC calls its observers on its own
     * threads.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private VideoCapturer videoCapturer;
    private Timer statsTimer;

    /**
     * Serves createOffer and setRemoteDescription alike: only offer creation reaches
     * onCreateSuccess, which sets the offer as local description and hands it to events to send; a
     * failure to set either description becomes an error event.
     */
    private final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            peerConnection.setLocalDescription(this, sdp);
            main.post(() -> events.onLocalDescription(sdp));
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    };

    public WebRTCPeerConnectionClient(Context context, EglBase eglBase, PeerConnectionParameters parameters,
                                      PeerConnectionEvents events, CameraHelper.Side side) {
        this.context = context;
        this.parameters = parameters;
        this.events = events;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        factory = new PeerConnectionFactory(options);
    }

    /** The capturer's frames reach localSinks once the call is connected. */
    public void createPeerConnection(List<VideoSink> localSinks, List<VideoSink> remoteSinks, VideoCapturer capturer,
                                     List<PeerConnection.IceServer> iceServers) {
        peerConnection = factory.createPeerConnection(iceServers, new PeerConnection.Observer() {
            @Override
            public void onIceCandidate(IceCandidate candidate) {
                main.post(() -> events.onIceCandidate(candidate));
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
                // Disconnected and failed are reported differently: a disconnect may recover, a
                // failure goes to events as an error; other states are ignored.
                if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                    main.post(events::onIceDisconnected);
                } else if (state == PeerConnection.IceConnectionState.FAILED) {
                    reportError("ICE connection failed.");
                }
            }
        });
        // With video off or no capturer given, no video track is added and videoCapturer stays
        // null, which switchCamera needs set.
        if (parameters.videoCallEnabled && capturer != null) {
            videoCapturer = capturer;
            VideoSource source = factory.createVideoSource(false);
            // The capturer feeds frames into the source through its observer, at the parameters'
            // capture size and frame rate.
            capturer.initialize(context, source.getCapturerObserver());
            capturer.startCapture(parameters.captureWidth, parameters.captureHeight, parameters.videoFps);
            VideoTrack track = factory.createVideoTrack("ARDAMSv0", source);
            for (VideoSink sink : localSinks) {
                track.addSink(sink);
            }
            // Video and audio join the same stream id, so the remote side sees them as one stream.
            peerConnection.addTrack(track, Collections.singletonList("ARDAMS"));
        }
        AudioTrack audioTrack = factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(new MediaConstraints()));
        peerConnection.addTrack(audioTrack, Collections.singletonList("ARDAMS"));
    }

    public void createOffer() {
        peerConnection.createOffer(sdpObserver);
    }

    public void setRemoteDescription(SessionDescription sdp) {
        peerConnection.setRemoteDescription(sdpObserver, sdp);
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        peerConnection.addIceCandidate(candidate);
    }

    /** Runs onDone once the other camera captures. */
    public void switchCamera(Runnable onDone) {
        ((CameraVideoCapturer) videoCapturer).switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                onDone.run();
            }

            @Override
            public void onCameraSwitchError(String error) {
                Log.e(TAG, "Camera switch error: " + error);
            }
        });
    }

    public void setVideoMaxBitrate(int maxBitrateKbps) {
        // Converts kbps to the bits per second setBitrate takes, e.g. 500 becomes 500000; the null
        // minimum and current values leave those unset.
        peerConnection.setBitrate(null, null, maxBitrateKbps * 1000);
    }

    /** Reports the stats every period milliseconds, the first after one period. */
    public void enableStatsEvents(long period) {
        // The true flag makes the timer thread a daemon, so it never holds the process open.
        statsTimer = new Timer("stats", true);
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Read once into a local, so the null check and the call see the same value even
                // if closeLocal clears the field meanwhile.
                PeerConnection pc = peerConnection;
                if (pc != null) {
                    // The reports arrive on WebRTC's thread, not the main one; the null track asks
                    // for the stats of the whole connection.
                    pc.getStats(events::onPeerConnectionStatsReady, null);
                }
            }
        }, period, period);
    }

    public void disableStatsEvent() {
        // Null when stats were never enabled; a cancelled timer is kept, so a second call just
        // cancels it again.
        if (statsTimer != null) {
            statsTimer.cancel();
        }
    }

    /** Ends the call and the capture. */
    public void close() {
        closeLocal();
        if (videoCapturer != null) {
            videoCapturer.stopCapture();
            videoCapturer.dispose();
        }
    }

    /** Ends the call and its stats; the camera keeps capturing. */
    public void closeLocal() {
        disableStatsEvent();
        if (peerConnection != null) {
            // Nulled after dispose, so a second close does nothing and the stats task stops
            // asking.
            peerConnection.dispose();
            peerConnection = null;
        }
    }

    private void reportError(String description) {
        main.post(() -> events.onPeerConnectionError(description));
    }
}
