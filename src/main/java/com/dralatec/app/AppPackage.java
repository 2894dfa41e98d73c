/*
 * Hands React Native the app's four native modules, all built on the one application context it
 * receives; React Native calls createNativeModules and exposes each module to JavaScript under its
 * getName.
 */
package com.dralatec.app;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's native modules with React Native.
 */
public class AppPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new OtaKeysBridge(reactContext),
                new KeylessBridge(reactContext),
                new EccoboxBridge(reactContext),
                new ElectronicIdBridge(reactContext));
    }
}
