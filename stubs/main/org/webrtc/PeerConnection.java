// Stand-in for the WebRTC engine's peer connection (org.webrtc.PeerConnection). Its offer is written from its
// tracks; its local candidate comes after the local description is set. Once both descriptions and a remote TCP
// candidate are in, it connects to that candidate and, after the remote end's first byte, renders its video
// track's frames to the track's sinks and sends them (4-byte length, then the bytes); its audio track is silent.
// Stats count what it sent. The remote end going away is reported as DISCONNECTED, or as FAILED when it never
// answered.
package org.webrtc;

import android.os.Handler;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum IceConnectionState { CONNECTED, DISCONNECTED, FAILED }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState state);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    private final Observer observer;
    private final List<MediaStreamTrack> tracks = new ArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private SessionDescription local;
    private SessionDescription remote;
    private IceCandidate remoteCandidate;
    private final Socket socket = new Socket();
    private boolean connecting;
    private volatile boolean connected;
    private volatile boolean closed;
    private volatile Integer maxBitrateBps;
    private long connectedAt;
    private long bytesSent;
    private long framesSent;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        tracks.add(track);
        if (track instanceof VideoTrack) {
            VideoTrack video = (VideoTrack) track;
            video.sender = frame -> send(video, frame);
        }
    }

    /**
     * Calls onCreateSuccess on the caller's thread before returning, whereas WebRTC's createOffer
     * also takes MediaConstraints and answers later on its signaling thread.
     */
    public void createOffer(SdpObserver sdpObserver) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.currentTimeMillis() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaStreamTrack track : tracks) {
            sdp.append(track instanceof AudioTrack ? "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2"
                    : "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 VP8/90000")
                .append("\r\na=msid:ARDAMS ").append(track.id()).append("\r\na=sendonly\r\n");
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    /**
     * onSetSuccess runs synchronously here, while WebRTC reports it later; the one fixed local
     * candidate is posted to the main thread instead of being gathered through the ICE servers.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        local = sdp;
        sdpObserver.onSetSuccess();
        new Handler(Looper.getMainLooper()).post(() ->
                observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 tcp 1518280447 127.0.0.1 9 typ host tcptype active")));
        connectWhenReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (local == null || sdp.type != SessionDescription.Type.ANSWER
                || sdp.description.split("\nm=").length != local.description.split("\nm=").length) {
            sdpObserver.onSetFailure("The answer does not match the offer.");
            return;
        }
        remote = sdp;
        sdpObserver.onSetSuccess();
        connectWhenReady();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        remoteCandidate = candidate;
        connectWhenReady();
        return true;
    }

    /**
     * Only the max is kept, and send enforces it by dropping whole frames rather than by retuning
     * an encoder.
     */
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        maxBitrateBps = max;
        return true;
    }

    /** The legacy API's video send report, from what was sent, and the silent audio track's. */
    public synchronized boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        long now = System.currentTimeMillis();
        List<StatsReport> reports = new ArrayList<>();
        reports.add(new StatsReport("ssrc_1_send", "ssrc", now, new StatsReport.Value[]{
            new StatsReport.Value("mediaType", "video"),
            new StatsReport.Value("packetsSent", String.valueOf(framesSent + bytesSent / 1200)),
            new StatsReport.Value("bytesSent", String.valueOf(bytesSent)),
            new StatsReport.Value("framesEncoded", String.valueOf(framesSent)),
            new StatsReport.Value("framesSent", String.valueOf(framesSent)),
            new StatsReport.Value("googFrameRateInput", String.valueOf(connected ? framesSent * 1000 / Math.max(1, now - connectedAt) : 0))}));
        for (MediaStreamTrack t : tracks) {
            if (t instanceof AudioTrack) {
                reports.add(new StatsReport("ssrc_2_send", "ssrc", now, new StatsReport.Value[]{
                    new StatsReport.Value("mediaType", "audio"),
                    new StatsReport.Value("totalAudioEnergy", "0"),
                    new StatsReport.Value("totalSamplesDuration", String.valueOf(connected ? (now - connectedAt) / 1000.0 : 0))}));
            }
        }
        statsObserver.onComplete(reports.toArray(new StatsReport[0]));
        return true;
    }

    public void dispose() {
        closed = true;
        connected = false;
        sender.shutdown();
        close();
    }

    private synchronized void connectWhenReady() {
        if (local == null || remote == null || remoteCandidate == null || connecting || closed) {
            return;
        }
        connecting = true;
        // candidate:<foundation> <component> tcp <priority> <address> <port> typ host
        String[] fields = remoteCandidate.sdp.split(" ");
        new Thread(() -> {
            try {
                socket.connect(new InetSocketAddress(fields[4], Integer.parseInt(fields[5])));
                InputStream in = socket.getInputStream();
                if (in.read() >= 0) {
                    synchronized (this) {
                        connectedAt = System.currentTimeMillis();
                        connected = !closed;
                    }
                    report(IceConnectionState.CONNECTED);
                    while (in.read() >= 0) {
                    }
                }
            } catch (IOException ignored) {
            }
            report(connected ? IceConnectionState.DISCONNECTED : IceConnectionState.FAILED);
            connected = false;
        }, "PeerConnection").start();
    }

    private void report(IceConnectionState state) {
        if (!closed) {
            observer.onIceConnectionChange(state);
        }
    }

    private void send(VideoTrack track, VideoFrame frame) {
        if (!connected) {
            return;
        }
        for (VideoSink sink : track.sinks) {
            sink.onFrame(frame);
        }
        Integer max = maxBitrateBps;
        if (max != null && bytesSent * 8000 > (long) max * (System.currentTimeMillis() - connectedAt)) {
            return;
        }
        byte[] data = frame.data;
        sender.execute(() -> {
            try {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(data.length);
                out.write(data);
                synchronized (this) {
                    bytesSent += data.length + 4;
                    framesSent++;
                }
            } catch (IOException e) {
                close();
            }
        });
    }

    private void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
