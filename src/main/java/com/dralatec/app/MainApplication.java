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

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new AppPackage());
        }
    };

    private OtaKeysService otaKeysService;
    private ServiceStateCallback serviceStateCallback;

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        otaKeysService = new OtaKeysService(this);
        if (serviceStateCallback != null) {
            serviceStateCallback.onServiceReady(otaKeysService);
        }
    }

    /**
     * The callback hears of the service once it is ready: at once when it already is.
     */
    public void setOnListenService(ServiceStateCallback callback) {
        serviceStateCallback = callback;
        if (otaKeysService != null) {
            callback.onServiceReady(otaKeysService);
        }
    }
}
