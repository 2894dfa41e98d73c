/*
 * Checks KeylessBridge's commands against the keyless box the console sets up, whose token setup
 * reads from the start output. Every command line carries that token and answers with one event
 * line whose true or false is compared, so a command that emits nothing shows up as a missing
 * line.
 */
package com.dralatec.app;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import host.Console;
import host.KeylessBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeylessBridgeTest {
    private final Console c = new Console();
    private String token;

    @Before
    public void start() {
        String line = c.start().stream().filter(l -> l.startsWith("keyless box token: ")).findFirst().get();
        token = line.substring("keyless box token: ".length());
    }

    private String execute(String action) {
        // For example, execute("lock") gives "KeylessBridge.execute lock " followed by the token.
        return "KeylessBridge.execute " + action + " " + token;
    }

    @Test
    public void connectsAndDisconnects() {
        assertEquals(asList("event keylessConnected true"), c.run("KeylessBridge.connect " + token));
        // Disconnect emits no event, and a later lock fails.
        assertEquals(emptyList(), c.run("KeylessBridge.disconnect"));
        assertEquals(asList("event keylessLockCommand false"), c.run(execute("lock")));
    }

    @Test
    public void commandsReachTheBox() {
        // Action names differ from event names: unlockAll reports keylessUnlockCommand.
        assertEquals(asList("event keylessConnected true",
                        "event keylessCheckInCommand true",
                        "event keylessUnlockCommand true",
                        "event keylessIgnitionOffCommand true",
                        "event keylessLockCommand true",
                        "event keylessCheckOutCommand true"),
                c.run("KeylessBridge.connect " + token, execute("checkIn"), execute("unlockAll"),
                        execute("ignitionOff"), execute("lock"), execute("checkOut")));
    }

    @Test
    public void malformedTokenAndCommandBeforeConnectFail() {
        // A malformed token fails connect, and a command with the real token still fails without a
        // connection.
        assertEquals(asList("event keylessConnected false", "event keylessCheckInCommand false"),
                c.run("KeylessBridge.connect not-a-token!", execute("checkIn")));
    }

    @Test
    public void boxRefusesCheckOutBeforeCheckIn() {
        // checkOut needs a prior checkIn even while connected.
        assertEquals(asList("event keylessConnected true", "event keylessCheckOutCommand false"),
                c.run("KeylessBridge.connect " + token, execute("checkOut")));
    }

    @Test
    public void linkDroppingIsReported() {
        c.run("KeylessBridge.connect " + token);
        // Posted to the main looper rather than called here; the disconnected event appears in the
        // output of the following wait 0.
        new Handler(Looper.getMainLooper()).post(KeylessBox::dropLink);
        assertEquals(asList("event keylessDisconnected true", "event keylessLockCommand false"),
                c.run("wait 0", execute("lock")));
    }
}
