// Stand-in for Branch's React Native module: starts a Branch session for the activity with the link
// data it was opened with (none when not opened through a Branch link), and restarts it on a new intent.
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class RNBranchModule {
    private static final String TAG = "RNBranch";

    /**
     * Only writes a log line; Branch's module opens the session through its SDK.
     */
    public static void initSession(Uri uri, Activity activity) {
        Log.i(TAG, "Session started for " + activity.getClass().getSimpleName() + " with link " + uri);
    }

    public static void onNewIntent(Intent intent) {
        Log.i(TAG, "Session restarted with link " + intent.getData());
    }
}
