/*
 * Starts the app under a Robolectric console and checks the first screen: the gesture-handler root
 * view, the exact list of React Native native modules, an RNBranch INFO log naming MainActivity,
 * and one working OtaKeysBridge call.
 */
package com.dralatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import host.Console;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityStartsWithRootViewModulesAndBranchSession() {
        Console console = new Console();
        console.start();

        ViewGroup content = console.activity().findViewById(android.R.id.content);
        // The React root view must be the first child of the activity's content view.
        assertTrue(content.getChildAt(0) instanceof RNGestureHandlerEnabledRootView);
        // assertEquals compares whole lists, so any added, missing or reordered module fails the
        // test.
        assertEquals(Arrays.asList("OtaKeysBridge", "KeylessBridge", "EccoboxBridge", "ElectronicIdBridge"),
                ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                        .getReactInstanceManager().getNativeModules().stream()
                        .map(NativeModule::getName).collect(Collectors.toList()));
        assertTrue(ShadowLog.getLogsForTag("RNBranch").stream()
                .anyMatch(log -> log.type == Log.INFO && log.msg.contains("MainActivity")));
        // The first callback gets null and then 36 lowercase hex digits or dashes, the length of a
        // textual UUID.
        assertTrue(console.run("OtaKeysBridge.accessDeviceToken").get(0)
                .matches("callback OtaKeysBridge.accessDeviceToken#1 null [0-9a-f-]{36}"));
    }
}
