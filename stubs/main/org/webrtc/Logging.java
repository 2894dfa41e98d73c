// Stand-in for the WebRTC engine's logger (org.webrtc.Logging): writes to the Android log.
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
