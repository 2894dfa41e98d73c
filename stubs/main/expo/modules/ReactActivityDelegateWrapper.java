// Stand-in for Expo's ReactActivityDelegateWrapper: a delegate that hands the activity's life cycle
// to the React Native delegate it wraps.
package expo.modules;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
    private final ReactActivityDelegate delegate;

    public ReactActivityDelegateWrapper(ReactActivity activity, ReactActivityDelegate delegate) {
        super(activity, null);
        this.delegate = delegate;
    }

    /**
     * Only onCreate reaches the wrapped delegate here; Expo's wrapper also forwards the other
     * life-cycle calls to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        delegate.onCreate(savedInstanceState);
    }
}
