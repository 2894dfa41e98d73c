// Stand-in for React Native's ReactActivity: an Activity whose delegate runs the React root view and
// that hands every activity result to React.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is made anew and not kept, so pause, resume, destroy and back presses never
        // reach it, unlike React Native's ReactActivity, which forwards them.
        createReactActivityDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }
}
