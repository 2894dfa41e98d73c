// Stand-in for React Native's ReadableMap: a map handed across the bridge.
package com.facebook.react.bridge;

public interface ReadableMap {
}
