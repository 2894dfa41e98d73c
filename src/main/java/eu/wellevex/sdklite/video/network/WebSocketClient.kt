/*
 * Speaks STOMP 1.2 as text frames over one OkHttp WebSocket per instance. The constructor opens
 * the socket and queues CONNECT; the server's CONNECTED reply triggers the single SUBSCRIBE, and
 * after that each MESSAGE frame is parsed on OkHttp's thread and posted to the listener on the
 * main looper. send and close work right after construction, since OkHttp queues outgoing frames
 * until the socket is open.
 */
package eu.wellevex.sdklite.video.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import eu.wellevex.sdklite.video.config.Environment
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * STOMP over an OkHttp WebSocket to the environment's server, or to the one the system property
 * `wellevex.videoid.server` names (ws://127.0.0.1:PORT). Connects with the token and headers, subscribes
 * to the user's events ({"name", "data"}) and hands them to the listener on the main thread; a STOMP
 * ERROR, a broken socket or the server closing it reaches onFailure.
 */
class WebSocketClient(
    environment: Environment,
    headers: Map<String, String>,
    private val listener: Listener
) : WebSocketListener() {

    interface Listener {
        fun onMessage(name: String, data: JsonElement?)
        fun onFailure(message: String)
    }

    private val main = Handler(Looper.getMainLooper())
    private val url = (System.getProperty(SERVER_PROPERTY)
        ?: environment.url.toString().replaceFirst("http", "ws")) + "/videoid"
    /**
     * Must stay below url, since property initializers run in order; the listener is this object.
     */
    private val socket = http.newWebSocket(Request.Builder().url(url).build(), this)

    init {
        // On the right of +, these three override any caller header of the same name; host stays
        // the environment's even when the property redirects the socket.
        val connectHeaders = headers + mapOf(
            "accept-version" to "1.2",
            "host" to environment.url.host,
            "token" to environment.token
        )
        socket.send(frame("CONNECT", connectHeaders, ""))
    }

    /** Sends payload as JSON to destination. */
    fun send(destination: String, payload: Any) {
        val sendHeaders = mapOf("destination" to destination, "content-type" to "application/json")
        socket.send(frame("SEND", sendHeaders, gson.toJson(payload)))
    }

    fun close() {
        // DISCONNECT goes first so the STOMP session ends before code 1000, a normal closure,
        // closes the socket.
        socket.send(frame("DISCONNECT", emptyMap(), ""))
        socket.close(1000, null)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        // A frame is command, header lines, a blank line, body and NUL; with no blank line
        // substringAfter returns the whole text.
        val body = text.substringAfter("\n\n").trimEnd('\u0000')
        // Other commands, such as RECEIPT, are ignored.
        when (text.substringBefore('\n')) {
            "CONNECTED" -> {
                // Subscribing only after CONNECTED keeps the subscription inside an established
                // session.
                webSocket.send(frame("SUBSCRIBE", mapOf("id" to "0", "destination" to EVENTS), ""))
            }
            "MESSAGE" -> {
                // Parsed on OkHttp's thread; only the listener call goes to the main looper, which
                // keeps events in arrival order.
                val event = JsonParser.parseString(body).asJsonObject
                main.post { listener.onMessage(event["name"].asString, event["data"]) }
            }
            "ERROR" -> main.post { listener.onFailure(body) }
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // Every close frame from the server, whatever its code, reaches the listener as a failure.
        main.post { listener.onFailure("The server closed the socket: $code $reason") }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        main.post { listener.onFailure(t.toString()) }
    }

    private fun frame(command: String, headers: Map<String, String>, body: String): String {
        val lines = headers.entries.joinToString("") { "${it.key}:${it.value}\n" }
        return command + "\n" + lines + "\n" + body + "\u0000"
    }

    companion object {
        const val SERVER_PROPERTY = "wellevex.videoid.server"
        private const val EVENTS = "/user/queue/videoId"
        /**
         * Shared by every instance, so all sockets use one OkHttp connection pool.
         */
        private val http = OkHttpClient()
        private val gson = Gson()
    }
}
