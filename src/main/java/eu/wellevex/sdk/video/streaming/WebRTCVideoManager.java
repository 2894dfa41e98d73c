/*
 * Sets up and drives one WebRTC video call for a video activity. The constructor builds the call
 * parameters, the peer-connection client and the ICE server list, then on the UI thread
 * initialises the fullscreen renderer (and, in the self-evidence flow, the picture-in-picture
 * renderer), creates the camera capturer and opens the peer connection. Local and remote video
 * reach the views through two ProxyRenderer instances whose targets are set there and cleared on
 * teardown. Signalling goes out over the WebSocket client (local SDP, ICE candidates, stats) and
 * comes back through onRemoteDescription and onRemoteIceCandidate. Errors and a stopped capture
 * tear the call down through disconnect or disconnectLocal.
 */
package eu.wellevex.sdk.video.streaming;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import eu.wellevex.sdk.video.model.DataKurentoStats;
import eu.wellevex.sdk.video.model.IceCandidateRequest;
import eu.wellevex.sdk.video.model.NativeCamera;
import eu.wellevex.sdk.video.model.StatsMapper;
import eu.wellevex.sdk.video.model.VideoIdEvent;
import eu.wellevex.sdk.video.streaming.utils.PeerConnectionEvents;
import eu.wellevex.sdk.video.streaming.utils.PeerConnectionParameters;
import eu.wellevex.sdklite.video.camera.CameraHelper;
import eu.wellevex.sdklite.video.contract.control.Messages;
import eu.wellevex.sdklite.video.contract.dto.domain.Protocol;
import eu.wellevex.sdklite.video.contract.dto.stomp.event.IceServerInfo;
import eu.wellevex.sdklite.video.contract.dto.stomp.request.ConnectUserRequest;
import eu.wellevex.sdklite.video.domain.model.ReportError;
import eu.wellevex.sdklite.video.lite.IVideoManager;
import eu.wellevex.sdklite.video.network.WebSocketClient;
import eu.wellevex.sdklite.video.ui.VideoBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CustomCamera1CapturerKotlinBridge;
import org.webrtc.CustomCamera1Enumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

public class WebRTCVideoManager implements PeerConnectionEvents, IVideoManager {

    private final static String TAG = WebRTCVideoManager.class.getCanonicalName();

    /**
     * Codec names handed to PeerConnectionParameters for video and audio.
     */
    private static final String VIDEO_FORMAT = "VP8";
    private static final String AUDIO_FORMAT = "OPUS";

    private final VideoBaseActivity activity;
    private final WebSocketClient wsClient;
    /**
     * Holds only localProxyRenderer; this list is what createPeerConnection receives, so the view
     * behind it can change without touching the connection.
     */
    private final List<VideoSink> localRenderers;
    /**
     * Remote video goes through this proxy; disconnect clears its target and sets the field to
     * null.
     */
    private ProxyRenderer remoteProxyRenderer = new ProxyRenderer();
    private final List<VideoSink> remoteRenderers = new ArrayList<>();
    private ProxyRenderer localProxyRenderer = new ProxyRenderer();
    /**
     * Set only in the self-evidence flow and stays null otherwise, which the null checks in both
     * teardown paths rely on.
     */
    private SurfaceViewRenderer pipRenderer = null;
    protected EglBase rootEglBase;
    protected SurfaceViewRenderer fullscreenRenderer;
    private WebRTCPeerConnectionClient peerConnectionClient;
    private CustomCamera1CapturerKotlinBridge videoCapturer;
    private PeerConnectionParameters peerConnectionParameters;

    /**
     * True for the front camera; drives mirroring of the fullscreen view and flips on each camera
     * switch.
     */
    private boolean isSwappedFeeds;

    /**
     * Static, so shared by every instance. It is reset by the constructor and set once the
     * fullscreen renderer draws its first frame. It decides whether a later failure is reported as
     * a lost connection or as WebRTC being unavailable.
     */
    private static boolean isWebRTCInit = false;
    private StatsMapper statsMapper = new StatsMapper();

    public WebRTCVideoManager(VideoBaseActivity activity,
                              List<IceServerInfo> iceServerInfoList,
                              WebSocketClient wsClient,
                              CameraHelper.CameraData data,
                              boolean selfEvidenceFlow, boolean isHwSupport) {
        isWebRTCInit = false;
        localRenderers = new ArrayList<>();
        this.activity = activity;
        this.wsClient = wsClient;
        this.rootEglBase = EglBase.create();
        this.fullscreenRenderer = activity.getFullVideo();

        // The proxies must be in the lists before the lists are handed to createPeerConnection on
        // the UI thread.
        localRenderers.add(localProxyRenderer);
        remoteRenderers.add(remoteProxyRenderer);

        // Preview and output sizes come from the camera data, and the last argument passes the
        // hardware-support flag through.
        peerConnectionParameters =
            new PeerConnectionParameters(true,
                false,
                data.getPreviewSize().width,
                data.getPreviewSize().height,
                0,
                data.getOutputSize().getWidth(),
                data.getOutputSize().getHeight(),
                15,
                0,
                VIDEO_FORMAT,
                AUDIO_FORMAT,
                isHwSupport
                );

        // The client reports back to this manager through the PeerConnectionEvents callbacks
        // below.
        peerConnectionClient =
            new WebRTCPeerConnectionClient(activity.getApplicationContext(), rootEglBase, peerConnectionParameters, this,
                data.getSide());


        // Each server entry becomes a WebRTC IceServer with its URL and credentials; an empty
        // input gives an empty server list.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        for (IceServerInfo ice : iceServerInfoList) {
            iceServers.add(new PeerConnection.IceServer(ice.getUrl(), ice.getUsername(), ice.getPassword()));
        }

        // Front camera means the local image is mirrored, as in a selfie view.
        isSwappedFeeds = data.getSide() == CameraHelper.Side.FRONT;
        // Renderer init, capturer creation and peer connection creation all run later on the UI
        // thread, so the constructor returns before any of them happen.
        activity.runOnUiThread(() -> {
            if (fullscreenRenderer != null) {
                fullscreenRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {

                    @Override
                    public void onFirstFrameRendered() {
                        // Marks the call as working; from here on, failures count as a lost
                        // connection.
                        isWebRTCInit = true;
                        activity.runOnUiThread(() -> {
                            if (fullscreenRenderer != null) {
                                fullscreenRenderer.setVisibility(View.VISIBLE);
                            }
                            activity.fadeInAnimation(null);
                        });
                    }

                    @Override
                    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                    }
                });
                fullscreenRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                fullscreenRenderer.setEnableHardwareScaler(true);
                fullscreenRenderer.setMirror(isSwappedFeeds);
                fullscreenRenderer.setBackgroundColor(Color.TRANSPARENT);


                // In this flow the local camera fills the screen and the remote feed goes to the
                // picture-in-picture view; otherwise only local video is shown.
                if (selfEvidenceFlow) {
                    pipRenderer = activity.getPipVideo();
                    pipRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
                        @Override
                        public void onFirstFrameRendered() {
                            // First remote frame means the other side's video is arriving.
                            Log.d(TAG, "onFirstFrameRendered: agent connected");
                            activity.runOnUiThread(() -> {
                                if (pipRenderer != null) {
                                    pipRenderer.setVisibility(View.VISIBLE);
                                }
                            });
                            activity.onAgentConnected();
                        }
                        @Override
                        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                        }
                    });
                    pipRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

                    // Places the picture-in-picture surface above the fullscreen surface.
                    pipRenderer.setZOrderMediaOverlay(true);
                    pipRenderer.setEnableHardwareScaler(true);
                    pipRenderer.setMirror(false);
                    localProxyRenderer.setTarget(fullscreenRenderer);
                    remoteProxyRenderer.setTarget(pipRenderer);
                } else {
                    localProxyRenderer.setTarget(fullscreenRenderer);
                }

                // The factory must exist before the capturer and the peer connection are created.
                peerConnectionClient.createPeerConnectionFactory(null);
                if (peerConnectionParameters.videoCallEnabled) {
                    // The cast holds because getVideoCapturer builds capturers from
                    // CustomCamera1Enumerator; without a camera matching the side, this stays
                    // null.
                    videoCapturer = (CustomCamera1CapturerKotlinBridge) getVideoCapturer(data.getSide());
                }
                // Passes a null capturer when video is disabled or no camera matched.
                peerConnectionClient.createPeerConnection(localRenderers, remoteRenderers, videoCapturer, iceServers);
            } else {
                // Without a fullscreen view, no peer connection is created and the activity gets
                // an error.
                activity.onError(ReportError.WEB_RTC_NOT_AVAILABLE.getError(), Messages.getErrorMessage("RTCConnection.Error"));
            }
        });
    }

    public WebRTCPeerConnectionClient getPeerConnectionClient() {
        return peerConnectionClient;
    }

    public SurfaceViewRenderer getFullscreenRenderer() {
        return fullscreenRenderer;
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }

    public void enableStatsEvents(long period) {
        peerConnectionClient.enableStatsEvents(period);
    }

    public void disableStatsEvent() {
        peerConnectionClient.disableStatsEvent();
    }

    public CustomCamera1CapturerKotlinBridge getVideoCapturer() {
        return videoCapturer;
    }

    /**
     * Full teardown followed by the EGL context release; a RuntimeException from the release is
     * swallowed so teardown still completes.
     */
    private void destroy() {
        disconnect();
        try {
            rootEglBase.release();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Returns the first camera facing the requested side, or null if none does. Example: with
     * device 0 back-facing and device 1 front-facing, FRONT skips i=0, creates the capturer at i=1
     * and the loop ends.
     */
    private VideoCapturer getVideoCapturer(CameraHelper.Side camera) {
        CameraEnumerator enumerator = new CustomCamera1Enumerator(false);
        final String[] deviceNames = enumerator.getDeviceNames();
        CameraVideoCapturer capturer = null;
        for (int i = 0; capturer == null && i < deviceNames.length; i++) {
            if (enumerator.isFrontFacing(deviceNames[i]) && camera == CameraHelper.Side.FRONT) {
                capturer = enumerator.createCapturer(deviceNames[i], null);
            } else if (enumerator.isBackFacing(deviceNames[i]) && camera == CameraHelper.Side.BACK) {
                capturer = enumerator.createCapturer(deviceNames[i], null);
            }
        }
        return capturer;
    }

    /**
     * Proxy targets are cleared first, so frames still arriving while the connection closes are
     * dropped instead of reaching renderers released below. Fields are set to null, so a second
     * call does nothing.
     */
    private void disconnect() {

        if (remoteProxyRenderer != null) {
            remoteProxyRenderer.setTarget(null);
            remoteProxyRenderer = null;
        }
        if (localProxyRenderer != null) {
            localProxyRenderer.setTarget(null);
            localProxyRenderer = null;
        }

        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }

        if (pipRenderer != null) {
            pipRenderer.release();
            pipRenderer = null;
        }
        if (fullscreenRenderer != null) {
            fullscreenRenderer.release();
            fullscreenRenderer = null;
        }
    }

    /**
     * Lighter teardown for peer errors: it keeps the local proxy, the fullscreen renderer and the
     * client object, calls closeLocal instead of close, and releases only the picture-in-picture
     * view.
     */
    private void disconnectLocal() {

        if (remoteProxyRenderer != null) {
            remoteProxyRenderer.setTarget(null);
        }

        if (peerConnectionClient != null) {
            peerConnectionClient.closeLocal();
        }

        if (pipRenderer != null) {
            pipRenderer.release();
            pipRenderer = null;
        }
    }

    @Override
    public void onLocalDescription(final SessionDescription localSdp) {
        // The local SDP goes to the server as the connectUser request; the answer comes back
        // through onRemoteDescription.
        wsClient.send("/conference.connectUser", new ConnectUserRequest(localSdp.description));

        // Enable high bitrate if set by configuration
        if (peerConnectionParameters.videoMaxBitrate > 0) {
            Log.d(TAG, "Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate);
            peerConnectionClient.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate);
        }
    }

    @Override
    public void onIceDisconnected() {
        // Tears everything down before reporting, so the activity never sees live renderers after
        // the error.
        disconnect();
        if (isWebRTCInit) {
            activity.onError(ReportError.CONNECTION_LOST.getError(), Messages.getErrorMessage("Connection.Lost"));
        } else {
            activity.onError(ReportError.WEB_RTC_NOT_AVAILABLE.getError(), Messages.getErrorMessage("RTCConnection.Error"));
        }
    }

    @Override
    public void onPeerConnectionError(final String description) {
        Log.e(TAG, "PeerConnectionError: " + description);
        // The error report below depends on whether a first frame was ever rendered.
        disconnectLocal();
        if (isWebRTCInit) {
            activity.onError(ReportError.CONNECTION_LOST.getError(), Messages.getErrorMessage("Connection.Lost"));
        } else {
            activity.onError(ReportError.WEB_RTC_NOT_AVAILABLE.getError(), Messages.getErrorMessage("RTCConnection.Error"));
        }
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
        // Each stats batch is mapped and sent as a Stream.Stats control event stamped with the
        // current time.
        wsClient.send("/videoId.control", new VideoIdEvent(0, "Stream.Stats", System.currentTimeMillis(),
            new DataKurentoStats(Protocol.WebRTC, statsMapper.map(reports))));
    }

    @Override
    public void switchCamera(final Runnable onDone) {
        // Calls made after disconnect are ignored, because the client is then null.
        if (peerConnectionClient != null) {
            // Mirroring is flipped before the switch, so it tracks which camera is now active.
            isSwappedFeeds = !isSwappedFeeds;
            fullscreenRenderer.setMirror(isSwappedFeeds);
            peerConnectionClient.switchCamera(onDone);
        }
    }

    @Override
    public void onRemoteDescription(final String sdp) {
        // Reads the field once, so a teardown that sets it to null between the check and the call
        // cannot cause a null dereference.
        final WebRTCPeerConnectionClient pc = peerConnectionClient;
        if (pc == null) {
            Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
            return;
        }
        // The remote SDP is always treated as an ANSWER, because this side sends the offer from
        // startCall.
        pc.setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        wsClient.send("/conference.addIceCandidate", new IceCandidateRequest(candidate));
    }

    @Override
    public void onRemoteIceCandidate(eu.wellevex.sdklite.video.contract.dto.stomp.event.IceCandidate candidate) {
        final WebRTCPeerConnectionClient pc = peerConnectionClient;
        if (pc == null) {
            Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.");
            return;
        }
        // Converts the signalling DTO into WebRTC's own IceCandidate type.
        IceCandidate mediaCandidate = new IceCandidate(
            candidate.getSdpMid(),
            candidate.getSdpMLineIndex(),
            candidate.getCandidate());
        pc.addRemoteIceCandidate(mediaCandidate);
    }

    @Override
    public void startCall() {
        // Creating the offer leads to onLocalDescription, which sends it over the WebSocket.
        peerConnectionClient.createOffer();
    }

    public NativeCamera getCamera() {
        // Null when video is disabled, no camera matched, or the UI-thread setup has not run yet.
        if (videoCapturer == null) {
            return null;
        }
        return videoCapturer.getCamera();
    }

    @Override
    public void setCaptureRunning(final boolean isRunning) {
        // Only a stop acts, and it runs the full destroy; true is ignored.
        if (!isRunning) {
            destroy();
        }
    }
}
