/*
 * Builds the React Native host with the app's single package and creates one OTA Keys service when
 * the process starts. Modules reach that service through setOnListenService, which answers
 * synchronously with the same instance every time.
 */
package com.dralatec.app;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.otakeys.sdk.service.OtaKeysService;
import com.otakeys.sdk.service.core.callback.ServiceStateCallback;

import java.util.Collections;
import java.util.List;

/**
 * The React Native application. It starts the OTA Keys service and hands it to the module that
 * asks for it with setOnListenService.
 */
public class MainApplication extends Application implements ReactApplication {

    /**
     * The host asks getPackages for its modules; the one AppPackage supplies all of them.
     */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new AppPackage());
        }
    };

    private OtaKeysService otaKeysService;

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in Application.onCreate, which runs before any React module exists, so a module
        // asking later finds it set.
        otaKeysService = new OtaKeysService(this);
    }

    /**
     * The callback hears of the service at once: it is ready from onCreate, before any module asks.
     */
    public void setOnListenService(ServiceStateCallback callback) {
        callback.onServiceReady(otaKeysService);
    }
}
