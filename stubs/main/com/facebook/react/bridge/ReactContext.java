// Stand-in for React Native's ReactContext: the application context wrapped with the current
// activity and the JavaScript modules. Events the app emits go to the JavaScript stand-in.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactContext extends ContextWrapper {
    /** Whatever stands in for JavaScript: it receives every event and activity result. */
    public interface JavaScript {
        void onEvent(String name, Object data);

        void onActivityResult(int requestCode, int resultCode);
    }

    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = this::emit;
    private Activity currentActivity;
    private JavaScript javaScript;

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        // Any interface asked for gets the one emitter back; React Native hands back a proxy of
        // the requested JavaScript module.
        return (T) emitter;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }

    public void setJavaScript(JavaScript javaScript) {
        this.javaScript = javaScript;
    }

    private void emit(String eventName, Object data) {
        if (javaScript != null) {
            javaScript.onEvent(eventName, data);
        }
    }
}
