// Stand-in for React Native's ReactInstanceManager: makes the ReactApplicationContext and the native
// modules of the application's packages, and passes activity results on to JavaScript.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Context application;
    private final List<ReactPackage> packages;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(Context application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    /** Makes the context and the modules once; later activities only become the current one. */
    void onHostResume(Activity activity) {
        // React Native builds the React context in the background when asked; here it is built
        // synchronously, on the first resume.
        if (currentReactContext == null) {
            currentReactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : packages) {
                nativeModules.addAll(reactPackage.createNativeModules(currentReactContext));
            }
        }
        currentReactContext.setCurrentActivity(activity);
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public List<NativeModule> getNativeModules() {
        return nativeModules;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (currentReactContext != null && currentReactContext.getJavaScript() != null) {
            currentReactContext.getJavaScript().onActivityResult(requestCode, resultCode);
        }
    }
}
