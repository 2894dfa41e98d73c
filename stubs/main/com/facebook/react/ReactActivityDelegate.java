// Stand-in for React Native's ReactActivityDelegate: on create it starts the React instance with
// the activity as current one and shows the root view for the main component.
package com.facebook.react;

import android.os.Bundle;

public class ReactActivityDelegate {
    private final ReactActivity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        ReactInstanceManager manager = activity.getReactInstanceManager();
        // React Native calls onHostResume from the delegate's onResume; here it happens in
        // onCreate.
        manager.onHostResume(activity);
        ReactRootView rootView = createRootView();
        rootView.startReactApplication(manager, mainComponentName);
        activity.setContentView(rootView);
    }
}
