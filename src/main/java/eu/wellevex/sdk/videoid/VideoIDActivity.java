/*
 * Runs a video identification as a chain driven by the server: once camera and microphone are
 * allowed, connect opens the websocket with the language and document type, and each named server
 * message moves the call one step, from ICE servers to the call, the answer, remote candidates,
 * camera switches and session end. Errors stop the capture and socket before the base class
 * handles them. Once finishing, further messages and errors are dropped.
 */
package eu.wellevex.sdk.videoid;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import eu.wellevex.sdk.video.streaming.WebRTCVideoManager;
import eu.wellevex.sdklite.video.camera.CameraHelper;
import eu.wellevex.sdklite.video.config.Environment;
import eu.wellevex.sdklite.video.contract.control.Messages;
import eu.wellevex.sdklite.video.contract.dto.stomp.event.IceCandidate;
import eu.wellevex.sdklite.video.contract.dto.stomp.event.IceServerInfo;
import eu.wellevex.sdklite.video.domain.model.ReportError;
import eu.wellevex.sdklite.video.network.WebSocketClient;
import eu.wellevex.sdklite.video.ui.VideoBaseActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One video identification: permissions, the server session with the user's token, then the call from the front
 * camera with its stats every second. The server's session end answers RESULT_OK with its token in RESULT; every
 * ReportError answers RESULT_CANCELED with RESULT_ERROR_CODE and RESULT_ERROR_MESSAGE.
 */
public class VideoIDActivity extends VideoBaseActivity implements WebSocketClient.Listener {
    /**
     * Intent extra keys: callers set ENVIRONMENT, INTENT_LANGUAGE and INTENT_DOCUMENT_TYPE, and
     * read RESULT on success.
     */
    public static final String ENVIRONMENT = "eu.wellevex.sdk.videoid.ENVIRONMENT";
    public static final String INTENT_LANGUAGE = "eu.wellevex.sdk.videoid.INTENT_LANGUAGE";
    public static final String INTENT_DOCUMENT_TYPE = "eu.wellevex.sdk.videoid.INTENT_DOCUMENT_TYPE";
    public static final String RESULT = "eu.wellevex.sdk.videoid.RESULT";

    private static final String TAG = VideoIDActivity.class.getSimpleName();
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final long STATS_PERIOD_MS = 1000;

    private final Gson gson = new Gson();
    private WebSocketClient wsClient;
    private WebRTCVideoManager videoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissionsGranted()) {
            connect();
        } else {
            requestPermissions(PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Re-checks the permissions themselves rather than reading grantResults, so any still
        // missing leads to the denial error.
        if (permissionsGranted()) {
            connect();
        } else {
            fail(ReportError.PERMISSION_DENIED);
        }
    }

    private boolean permissionsGranted() {
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void connect() {
        Map<String, String> headers = new HashMap<>();
        headers.put("language", getIntent().getStringExtra(INTENT_LANGUAGE));
        // The document type defaults to 0 when the extra is absent and travels as a decimal
        // string, e.g. 3 becomes "3".
        headers.put("document-type", String.valueOf(getIntent().getIntExtra(INTENT_DOCUMENT_TYPE, 0)));
        // This activity is the listener, so the server's named messages come back through
        // onMessage and failures through onFailure.
        wsClient = new WebSocketClient((Environment) getIntent().getSerializableExtra(ENVIRONMENT), headers, this);
    }

    @Override
    public void onMessage(String name, JsonElement data) {
        // Messages that arrive after a result was set are dropped, so nothing restarts a call on a
        // finishing activity.
        if (isFinishing()) {
            return;
        }
        // Names not listed are ignored; Answer, IceCandidate and SwitchCamera need IceServers to
        // have come first, because they use the video manager startCall creates.
        switch (name) {
            case "IceServers":
                startCall(gson.fromJson(data, IceServerInfo[].class));
                break;
            case "Answer":
                videoManager.onRemoteDescription(data.getAsJsonObject().get("sdp").getAsString());
                break;
            case "IceCandidate":
                videoManager.onRemoteIceCandidate(gson.fromJson(data, IceCandidate.class));
                break;
            case "SwitchCamera":
                videoManager.switchCamera(() -> Log.d(TAG, "Camera switched"));
                break;
            case "SessionEnd":
                videoManager.setCaptureRunning(false);
                wsClient.close();
                setResult(RESULT_OK, new Intent().putExtra(RESULT, data.getAsJsonObject().get("token").getAsString()));
                finish();
                break;
        }
    }

    private void startCall(IceServerInfo[] iceServers) {
        // The front camera is fixed for identification; the helper opens it briefly to read its
        // preview size.
        CameraHelper.CameraData cameraData = CameraHelper.cameraData(CameraHelper.Side.FRONT);
        if (cameraData == null) {
            fail(ReportError.CAMERA_REQUIREMENTS_NOT_SATISFIED);
            return;
        }
        videoManager = new WebRTCVideoManager(this, Arrays.asList(iceServers), wsClient, cameraData, false, true);
        videoManager.startCall();
        videoManager.enableStatsEvents(STATS_PERIOD_MS);
    }

    @Override
    public void onFailure(String message) {
        Log.e(TAG, "Server: " + message);
        // Any server failure is reported as one API call error; the server's text reaches only the
        // log.
        fail(ReportError.API_CALL_ERROR);
    }

    @Override
    public void onBackPressed() {
        // Back ends the session as a user abort rather than leaving without a result.
        fail(ReportError.USER_ABORTED);
    }

    private void fail(ReportError error) {
        onError(error.getError(), Messages.getErrorMessage(error.getError()));
    }

    /** Stops the call and the server session, then answers the error. */
    @Override
    public void onError(String code, String message) {
        // An error after finishing is dropped, so only the first one answers.
        if (isFinishing()) {
            return;
        }
        // Either may still be null when the error comes before the call or the socket was made,
        // e.g. a denied permission.
        if (videoManager != null) {
            videoManager.setCaptureRunning(false);
        }
        if (wsClient != null) {
            wsClient.close();
        }
        super.onError(code, message);
    }
}
