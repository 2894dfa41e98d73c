/*
 * Lets JavaScript drive the keyless client through three calls, each forwarded to the current
 * MainActivity with no return value; the token travels with connect and again with every execute.
 */
package com.dralatec.app;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * React Native module for the keyless client. MainActivity holds the client and answers with
 * keyless* device events.
 */
public class KeylessBridge extends ReactContextBaseJavaModule {

    ReactApplicationContext context;

    public KeylessBridge(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "KeylessBridge";
    }

    @ReactMethod
    public void connect(String keylessToken) {
        ((MainActivity) context.getCurrentActivity()).connect(keylessToken);
    }

    /**
     * The module passes action on as a plain string and converts nothing.
     */
    @ReactMethod
    public void execute(String action, String keylessToken) {
        ((MainActivity) context.getCurrentActivity()).execute(action, keylessToken);
    }

    @ReactMethod
    public void disconnect() {
        ((MainActivity) context.getCurrentActivity()).disconnect();
    }
}
