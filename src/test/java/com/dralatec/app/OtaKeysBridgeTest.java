/*
 * Exercises OtaKeysBridge the way JavaScript calls it, through console lines, and compares
 * callback and event lines. A callback line reads "callback OtaKeysBridge.<method>#<n> <values>",
 * where n tells which of the method's callbacks fired: keyWithId, enableKey, endKey,
 * openSessionWithToken, enableEngine and getVehicleData report errors through #2, while
 * connectToVehicleWithCompletion and the door and engine-off commands report them through #1.
 * JUnit makes a new instance per test, so each test starts its own console.
 */
package com.dralatec.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import host.Console;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OtaKeysBridgeTest {
    private final Console c = new Console();

    @Before
    public void start() {
        c.start();
    }

    /** Runs OtaKeysBridge calls as JavaScript would. */
    private List<String> ota(String... calls) {
        // For example, ota("connected") runs "OtaKeysBridge.connected".
        return c.run(Arrays.stream(calls).map(s -> "OtaKeysBridge." + s).toArray(String[]::new));
    }

    /** The lines expected; callbacks are written without their "callback OtaKeysBridge." prefix. */
    private static List<String> out(String... lines) {
        // Event and activity lines stay as written; "endKey#1" becomes "callback
        // OtaKeysBridge.endKey#1".
        return Arrays.stream(lines).map(l -> l.startsWith("event") || l.startsWith("activity") ? l
                : "callback OtaKeysBridge." + l).collect(Collectors.toList());
    }

    /** A session, an enabled key 7 in use and the vehicle linked. */
    private void link() {
        // Its output is discarded; tests that need a link call it before the calls they check.
        ota("openSessionWithToken t", "keyWithId 7", "enableKey 7", "connectToVehicleWithCompletion");
    }

    @Test
    public void sessionOpensWithTheAccessDeviceTokenAndIsRefusedWithoutOne() {
        // configureEnvironment prints no line, so get(0) is the token callback; splitting
        // "callback OtaKeysBridge.accessDeviceToken#1 null <token>" on spaces puts the token at
        // index 3.
        String token = ota("configureEnvironment qa", "accessDeviceToken").get(0).split(" ")[3];
        // An empty token is refused with 101 and leaves the session unauthenticated; the device
        // token opens it.
        assertEquals(out("openSessionWithToken#2 101", "authenticated#1 false",
                        "openSessionWithToken#1", "authenticated#1 true"),
                ota("openSessionWithToken \"\"", "authenticated", "openSessionWithToken " + token, "authenticated"));
    }

    @Test
    public void keysAreFetchedEnabledAndEndedThenRefused() {
        // The key keeps id 42 and only enabled flips; once ended, fetching, enabling and ending it
        // again all fail with 103.
        assertEquals(out("openSessionWithToken#1", "keyWithId#1 {otaId=42, enabled=false}", "currentKey#1 {otaId=42, enabled=false}",
                        "enableKey#1 {otaId=42, enabled=true}", "currentKey#1 {otaId=42, enabled=true}",
                        "endKey#1", "keyWithId#2 103", "enableKey#2 103", "endKey#2 103"),
                ota("openSessionWithToken t", "keyWithId 42", "currentKey", "enableKey 42", "currentKey",
                        "endKey 42", "keyWithId 42", "enableKey 42", "endKey 42"));
    }

    @Test
    public void vehicleLinkNeedsAnEnabledKeyAndReportsPairing() {
        // Without an enabled key the link is refused; the PairingStateChange event comes before
        // the callback of the call that caused it, both on connect and on disconnect.
        assertEquals(out("openSessionWithToken#1", "keyWithId#1 {otaId=7, enabled=false}", "connectToVehicleWithCompletion#1 NO_ENABLED_KEY",
                        "enableKey#1 {otaId=7, enabled=true}", "event PairingStateChange {isPaired=true}",
                        "connectToVehicleWithCompletion#1 0", "connected#1 true",
                        "event PairingStateChange {isPaired=false}", "disconnect#1", "connected#1 false"),
                ota("openSessionWithToken t", "keyWithId 7", "connectToVehicleWithCompletion", "enableKey 7",
                        "connectToVehicleWithCompletion", "connected", "disconnect", "connected"));
    }

    @Test
    public void vehicleCommandsChangeDoorsAndEngineAndReportVehicleData() {
        link();
        // Each door or engine command emits VehicleDataUpdated before its own callback, and
        // getVehicleData returns the engine state the last command left.
        assertEquals(out("event VehicleDataUpdated {engineOn=false}", "unlockDoors#1",
                        "event VehicleDataUpdated {engineOn=true}", "enableEngine#1",
                        "getVehicleData#1 {engineOn=true}",
                        "event VehicleDataUpdated {engineOn=false}", "disableEngine#1",
                        "event VehicleDataUpdated {engineOn=false}", "lockDoors#1",
                        "getVehicleData#1 {engineOn=false}"),
                ota("unlockDoors", "enableEngine", "getVehicleData", "disableEngine", "lockDoors", "getVehicleData"));
    }

    /** Turning Bluetooth off also breaks the vehicle link. */
    @Test
    public void bluetoothTurnsOffAndOnThroughMainActivity() {
        // A session and an enabled key but no link, so the first failure comes from Bluetooth, not
        // from the key.
        ota("openSessionWithToken t", "keyWithId 7", "enableKey 7");
        // The first enableBluetooth answers false and is followed by an activityResult line; the
        // second then answers true.
        assertEquals(out("disableBluetooth#1 true", "connectToVehicleWithCompletion#1 BLUETOOTH_OFF",
                        "enableBluetooth#1 false", "activityResult 0 -1", "enableBluetooth#1 true"),
                ota("disableBluetooth", "connectToVehicleWithCompletion", "enableBluetooth", "enableBluetooth"));
        // Links again with Bluetooth on; this output isn't checked.
        ota("connectToVehicleWithCompletion");
        assertEquals(out("disableBluetooth#1 true", "event PairingStateChange {isPaired=false}", "connected#1 false",
                        "getVehicleData#2 NOT_CONNECTED"),
                ota("disableBluetooth", "connected", "getVehicleData"));
    }

    @Test
    public void dataSaverRestrictsOnlyWhenEnabledForThisApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The returned list must be mutable, since the later results are appended to it.
        List<String> restricted = ota("isBackgroundAccessRestricted");
        // Robolectric's shadow sets the Data Saver status: enabled gives true, whitelisted gives
        // false again.
        shadowOf(cm).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        restricted.addAll(ota("isBackgroundAccessRestricted"));
        shadowOf(cm).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED);
        restricted.addAll(ota("isBackgroundAccessRestricted"));
        assertEquals(out("isBackgroundAccessRestricted#1 false", "isBackgroundAccessRestricted#1 true",
                "isBackgroundAccessRestricted#1 false"), restricted);
    }

    @Test
    public void errorsMapToTheCallbacksJavaScriptExpects() {
        // With no session, keyWithId 1 fails with 102, door and engine-off commands time out,
        // engine-on and vehicle data report NOT_CONNECTED, and disconnect still succeeds.
        assertEquals(out("keyWithId#2 102", "unlockDoors#1 TIME_OUT", "lockDoors#1 TIME_OUT",
                        "disableEngine#1 TIME_OUT", "enableEngine#2 NOT_CONNECTED", "getVehicleData#2 NOT_CONNECTED",
                        "disconnect#1"),
                ota("keyWithId 1", "unlockDoors", "lockDoors", "disableEngine", "enableEngine", "getVehicleData",
                        "disconnect"));
        link();
        // Connecting again while already linked still reports 0.
        assertEquals(out("connectToVehicleWithCompletion#1 0"), ota("connectToVehicleWithCompletion"));
    }
}
