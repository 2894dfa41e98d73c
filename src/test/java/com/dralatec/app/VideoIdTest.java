/*
 * Runs whole video identification sessions against IdServer, whose static fields record the
 * messages it received, hold the token it issues and pick a failure mode through drop. Each
 * session starts with ElectronicIdBridge.initEid and ends with one videoIdFinished event, carrying
 * the server's token on success or ERROR and a code otherwise.
 */
package com.dralatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import host.Console;
import host.IdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VideoIdTest {

    @After
    public void resetServer() {
        // The fields are static and shared by all tests, so they are cleared after each one.
        IdServer.drop = null;
        IdServer.token = null;
        IdServer.received.clear();
    }

    /** Jobs 13 and 14: offer, then ICE, stats with audio to the server, the camera switch, and the server's token. */
    @Test
    public void sessionSwitchesCameraSendsStatsAndEndsWithTheServersToken() {
        Console c = new Console();
        c.start();
        List<String> out = c.run("ElectronicIdBridge.initEid 1 TOKEN es", "wait 3000");

        // out.toString() is the failure message, so a failed check shows the console output.
        assertTrue(out.toString(), IdServer.token != null && out.contains("event videoIdFinished " + IdServer.token));
        // Each received message starts with its destination, then a space.
        List<String> destinations = IdServer.received.stream().map(m -> m.split(" ")[0]).collect(Collectors.toList());
        int offer = destinations.indexOf("/conference.connectUser");
        // indexOf returns -1 when no ICE candidate was sent, which also fails this check.
        assertTrue(destinations.toString(), offer >= 0 && offer < destinations.indexOf("/conference.addIceCandidate"));
        // [1-9] right after the colon demands a nonzero first digit, so some video bytes must have
        // been sent.
        assertTrue(IdServer.received.toString(), IdServer.received.stream().anyMatch(m ->
                m.startsWith("/videoId.control ") && m.contains("\"Stream.Stats\"") && m.matches(".*\"videoSendBytes\":[1-9].*")
                        && m.contains("\"audioInputEnergy\":0.0") && m.contains("\"audioInputDuration\":")));
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The last camera opened must face back, so the session's camera switch left the back
        // camera in use.
        Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, info.facing);
    }

    /** Refused token, user going back, media lost before and after the first frame, the socket closed early. */
    @Test
    public void failuresAnswerTheirReportError() {
        Console c = new Console();
        c.start();
        // All cases share one console, so each session must end before the next initEid.
        assertTrue(c.run("ElectronicIdBridge.initEid 1 \"\" es", "wait 1000")
                .contains("event videoIdFinished ERROR ApiCall.Error"));

        c.run("ElectronicIdBridge.initEid 1 TOKEN es", "wait 300");
        // Back is pressed on the console's child activity while the session is still running.
        c.child().onBackPressed();
        assertTrue(c.run("wait 300").contains("event videoIdFinished ERROR User.Aborted"));

        // drop is not reset between cases; each assignment replaces the previous mode.
        IdServer.drop = "before";
        assertTrue(c.run("ElectronicIdBridge.initEid 1 TOKEN es", "wait 1000")
                .contains("event videoIdFinished ERROR WebRTC.NotAvailable"));

        IdServer.drop = "after";
        assertTrue(c.run("ElectronicIdBridge.initEid 1 TOKEN es", "wait 1000")
                .contains("event videoIdFinished ERROR Connection.Lost"));

        IdServer.drop = "close";
        assertTrue(c.run("ElectronicIdBridge.initEid 1 TOKEN es", "wait 3000")
                .contains("event videoIdFinished ERROR ApiCall.Error"));
    }
}
