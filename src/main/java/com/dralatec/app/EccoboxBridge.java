/*
 * Exposes the box's scan, connect, rotate, lock, drawer and key-check actions to JavaScript, each
 * as a one-line forward to the same-named method of whichever MainActivity is in front. Calls
 * return nothing and the module keeps no state beyond the context, so JavaScript learns outcomes
 * only from the events the activity emits.
 */
package com.dralatec.app;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * React Native module for the Eccobox. MainActivity listens to the box and answers with *Eccobox
 * device events.
 */
public class EccoboxBridge extends ReactContextBaseJavaModule {

    /**
     * Kept so that each call finds the activity current at call time.
     */
    ReactApplicationContext context;

    public EccoboxBridge(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "EccoboxBridge";
    }

    /**
     * Looked up on every call rather than stored, so each call reaches whichever activity is in
     * front at that moment; the cast makes MainActivity the only host these calls can reach.
     */
    private MainActivity activity() {
        return (MainActivity) context.getCurrentActivity();
    }

    @ReactMethod
    public void scanForDevice(String address, Integer timeoutScan) {
        activity().scanForDevice(address, timeoutScan);
    }

    @ReactMethod
    public void scanDevice(Integer timeoutScan) {
        activity().scanDevice(timeoutScan);
    }

    @ReactMethod
    public void connectEccobox(Integer timeoutMilliseconds) {
        activity().connectEccobox(timeoutMilliseconds);
    }

    @ReactMethod
    public void disconnectEccobox() {
        activity().disconnectEccobox();
    }

    /**
     * Differs from disconnectEccobox only in the MainActivity method it reaches.
     */
    @ReactMethod
    public void disconnectAndCloseEccobox() {
        activity().disconnectAndCloseEccobox();
    }

    @ReactMethod
    public void clockwiseEccobox(Integer rotate) {
        activity().clockwiseEccobox(rotate);
    }

    @ReactMethod
    public void counterClockwiseEccobox(Integer rotate) {
        activity().counterClockwiseEccobox(rotate);
    }

    @ReactMethod
    public void lockButtonEccobox(String direction) {
        activity().lockButtonEccobox(direction);
    }

    @ReactMethod
    public void openDrawerEccobox() {
        activity().openDrawerEccobox();
    }

    @ReactMethod
    public void checkRegularKeyEccobox(String masterKey) {
        activity().checkRegularKeyEccobox(masterKey);
    }

    /**
     * The module checks neither code; both reach MainActivity untouched.
     */
    @ReactMethod
    public void checkMasterKeyForChange(String masterKey, String keyChangeCode) {
        activity().checkMasterKeyForChange(masterKey, keyChangeCode);
    }
}
