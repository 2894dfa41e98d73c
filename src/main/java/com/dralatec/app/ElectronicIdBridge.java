/*
 * Lets JavaScript start a video identification: initEid forwards the document type, authorisation
 * token and language to the MainActivity in front and returns nothing.
 */
package com.dralatec.app;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * React Native module for the video identification. The result arrives as the videoIdFinished
 * device event.
 */
public class ElectronicIdBridge extends ReactContextBaseJavaModule {

    ReactApplicationContext context;

    public ElectronicIdBridge(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "ElectronicIdBridge";
    }

    /**
     * The current activity is looked up on each call, and the arguments pass through unchecked.
     */
    @ReactMethod
    public void initEid(Integer documentType, String authorizationToken, String lang) {
        ((MainActivity) context.getCurrentActivity()).initEid(documentType, authorizationToken, lang);
    }
}
