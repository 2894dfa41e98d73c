/*
 * Drives EccoboxBridge through console command lines and compares the event lines it emits. Setup
 * reads the box address the console prints at start, and linked() scans and connects before the
 * lines under test, so each test compares only the events of its own commands. Output produced
 * during a wait line is returned by that run, which is how delayed scan and connect events are
 * caught.
 */
package com.dralatec.app;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;

import host.Console;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EccoboxBridgeTest {
    private final Console c = new Console();
    private String address;

    @Before
    public void start() {
        String line = c.start().stream().filter(l -> l.startsWith("eccobox address: ")).findFirst().get();
        // Optional.get throws NoSuchElementException if start prints no address line.
        address = line.substring("eccobox address: ".length());
    }

    /** Runs the lines once the box is found and linked; leaves out the RSSI readings. */
    private List<String> linked(String... lines) {
        // Its output is dropped; only the events of the lines under test are compared.
        c.run("EccoboxBridge.scanDevice 3000", "wait 400", "EccoboxBridge.connectEccobox 3000", "wait 300");
        return c.run(lines).stream().filter(l -> !l.contains("rssiStatusEccobox")).collect(toList());
    }

    @Test
    public void scansAndLinks() {
        // Connecting before any scan fails with connectionStatus 0, and scanning for an address
        // that isn't the box finds 0 devices.
        assertEquals(asList("event connectionStatusEccobox 0", "event scannedDevicesEccobox 0"),
                c.run("EccoboxBridge.connectEccobox 3000",
                        "EccoboxBridge.scanForDevice 11:22:33:44:55:66 100", "wait 600"));
        // With the box's own address: one device found, linked (1), then operation status 7 and an
        // RSSI of -61.
        assertEquals(asList("event scannedDevicesEccobox 1", "event connectionStatusEccobox 1",
                        "event operationStatusEccobox 7", "event rssiStatusEccobox -61"),
                c.run("EccoboxBridge.scanForDevice " + address + " 3000", "wait 400",
                        "EccoboxBridge.connectEccobox 3000", "wait 300"));
        // Both disconnect calls answer connectionStatus 0, the second although the link is already
        // down.
        assertEquals(asList("event connectionStatusEccobox 0", "event connectionStatusEccobox 0"),
                c.run("EccoboxBridge.disconnectEccobox", "EccoboxBridge.disconnectAndCloseEccobox"));
    }

    @Test
    public void operationsActOnTheBoxOnlyWhileLinked() {
        // While linked, the drawer, rotation and lock-button commands give statuses 4, 1, 3, 5 and
        // 2 in that order; after the disconnect, openDrawer yields only status 0.
        assertEquals(asList("event operationStatusEccobox 4", "event operationStatusEccobox 1",
                        "event operationStatusEccobox 3", "event operationStatusEccobox 5",
                        "event operationStatusEccobox 2", "event connectionStatusEccobox 0",
                        "event operationStatusEccobox 0"),
                linked("EccoboxBridge.openDrawerEccobox", "EccoboxBridge.clockwiseEccobox 90", "wait 600",
                        "EccoboxBridge.lockButtonEccobox clockwise", "EccoboxBridge.disconnectEccobox",
                        "EccoboxBridge.openDrawerEccobox"));
    }

    @Test
    public void masterKeyChangesRegularKey() {
        // Regular key 2468 passes at first; after the two master-key calls (statuses 9, 9, 8, 8)
        // it is refused and 1357 is accepted.
        assertEquals(asList("event checkRegularKeyEccobox true",
                        "event operationStatusEccobox 9", "event operationStatusEccobox 9",
                        "event operationStatusEccobox 8", "event operationStatusEccobox 8",
                        "event checkRegularKeyEccobox false", "event checkRegularKeyEccobox true"),
                linked("EccoboxBridge.checkRegularKeyEccobox 2468",
                        "EccoboxBridge.checkMasterKeyForChange 0000 1357",
                        "EccoboxBridge.checkMasterKeyForChange 1010 1357",
                        "EccoboxBridge.checkRegularKeyEccobox 2468", "EccoboxBridge.checkRegularKeyEccobox 1357"));
    }
}
