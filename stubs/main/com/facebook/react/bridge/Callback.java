// Stand-in for React Native's bridge Callback: a JavaScript function the native side may call once.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
