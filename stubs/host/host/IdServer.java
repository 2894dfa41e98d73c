// Stand-in for the video identification server: STOMP over a WebSocket (OkHttp's MockWebServer does the socket)
// on 127.0.0.1, and its media end, a TCP socket taking the call's frames. It refuses an empty token, sends the ICE
// servers, answers the offer with an answer written from it, trades ICE candidates, asks once for the other
// camera at the first frame, and after the first stats ends the session with a token it makes.
package host;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class IdServer {
    /**
     * How the next sessions end early: their media "before" it answers or "after" the first frame, or "close" the
     * socket instead of ending the session; null never.
     */
    public static volatile String drop;
    /** The token of the last session it ended. */
    public static volatile String token;
    /** Every SEND frame the app made, as "destination body". */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    private static String line;

    /** Starts the server once, points the app's setting at it and gives the line the console prints. */
    public static synchronized String start() {
        if (line == null) {
            MockWebServer server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().withWebSocketUpgrade(new Session());
                }
            });
            try {
                server.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("wellevex.videoid.server", "ws://127.0.0.1:" + server.getPort());
            line = "identification server: ws://127.0.0.1:" + server.getPort();
        }
        return line;
    }

    private static class Session extends WebSocketListener {
        private WebSocket socket;
        private ServerSocket media;
        private boolean ended;

        @Override
        public synchronized void onMessage(WebSocket webSocket, String text) {
            socket = webSocket;
            String body = text.substring(text.indexOf("\n\n") + 2).replace("\u0000", "");
            String[] head = text.substring(0, text.indexOf("\n\n")).split("\n");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < head.length; i++) {
                headers.put(head[i].split(":", 2)[0], head[i].split(":", 2)[1]);
            }
            String command = head[0];
            String destination = String.valueOf(headers.get("destination"));
            if (command.equals("CONNECT") && headers.getOrDefault("token", "").isEmpty()) {
                webSocket.send("ERROR\nmessage:ApiCall.Error\n\nThe token was refused.\u0000");
                webSocket.close(1000, null);
            } else if (command.equals("CONNECT")) {
                webSocket.send("CONNECTED\nversion:1.2\n\n\u0000");
            } else if (command.equals("SUBSCRIBE")) {
                try {
                    media = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                new Thread(this::serveMedia, "IdServer media").start();
                event("IceServers", new Object[]{map("url", "turn:127.0.0.1:" + media.getLocalPort() + "?transport=tcp",
                        "username", "videoid", "password", UUID.randomUUID().toString())});
            } else if (command.equals("SEND")) {
                received.add(destination + " " + body);
                if (destination.equals("/conference.connectUser")) {
                    String offer = JsonParser.parseString(body).getAsJsonObject().get("sdp").getAsString();
                    event("Answer", map("sdp", offer.replaceFirst("o=- \\d+", "o=- " + System.nanoTime())
                            .replace("a=sendonly", "a=recvonly")));
                    event("IceCandidate", map("sdpMid", "0", "sdpMLineIndex", 0, "candidate",
                            "candidate:1 1 tcp 2130706431 127.0.0.1 " + media.getLocalPort() + " typ host tcptype passive"));
                } else if (destination.equals("/videoId.control") && body.contains("\"Stream.Stats\"") && !ended) {
                    ended = true;
                    if ("close".equals(drop)) {
                        webSocket.close(1000, null);
                    } else {
                        token = UUID.randomUUID().toString();
                        event("SessionEnd", map("token", token));
                    }
                }
            }
        }

        @Override
        public synchronized void onClosing(WebSocket webSocket, int code, String reason) {
            try {
                if (media != null) {
                    media.close();
                }
            } catch (IOException ignored) {
            }
        }

        /** Takes the call's frames (4-byte length, then the bytes) until the app hangs up. */
        private void serveMedia() {
            try (ServerSocket server = media; Socket peer = server.accept()) {
                if ("before".equals(drop)) {
                    return;
                }
                peer.getOutputStream().write(1);
                DataInputStream in = new DataInputStream(peer.getInputStream());
                in.readFully(new byte[in.readInt()]);
                synchronized (this) {
                    event("SwitchCamera", Collections.emptyMap());
                }
                while (!"after".equals(drop)) {
                    in.readFully(new byte[in.readInt()]);
                }
            } catch (IOException hungUp) {
                // the app ended the call
            }
        }

        private void event(String name, Object data) {
            socket.send("MESSAGE\ndestination:/user/queue/videoId\nsubscription:0\ncontent-type:application/json\n\n"
                    + new Gson().toJson(map("name", name, "data", data)) + "\u0000");
        }

        private static Map<String, Object> map(Object... keysAndValues) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return map;
        }
    }
}
