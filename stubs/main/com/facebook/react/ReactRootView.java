// Stand-in for React Native's ReactRootView: the view JavaScript renders the main component into.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * The body is empty here; in React Native this starts rendering the module into the view.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
    }
}
